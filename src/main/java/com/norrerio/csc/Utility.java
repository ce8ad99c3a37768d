package com.norrerio.csc;

import android.content.Context;
import android.content.pm.PackageManager;

import com.norrerio.csc.service.LocationServiceTerminator;

/**
 * Static helpers used by screens, adapters and services.
 */
public class Utility {

    /**
     * True when any network is connected; same check as LocationServiceTerminator's.
     */
    public static boolean isConnected(Context context) {
        return LocationServiceTerminator.isConnectingToInternet(context);
    }

    /**
     * The versionName of this app's package.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new RuntimeException(e);
        }
    }
}
