package com.norrerio.csc;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.norrerio.csc.service.SensorService;

/**
 * The Application. It starts SensorService, which every 30 s starts or stops
 * LocationUpdatesService through startService() / stopService() to follow the saved duty status.
 */
public class chechgps extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(getApplicationContext(), SensorService.class));
    }

    public void startService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        } else {
            startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        }
    }

    public void stopService() {
        stopService(new Intent(getApplicationContext(), LocationUpdatesService.class));
    }
}
