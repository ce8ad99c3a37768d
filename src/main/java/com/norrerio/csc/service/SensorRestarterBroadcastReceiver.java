package com.norrerio.csc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings SensorService back up when it is destroyed: SensorService sends the restart action from
 * its onDestroy.
 */
public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SensorService.class));
    }
}
