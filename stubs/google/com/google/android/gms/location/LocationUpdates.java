// Part of the stand-in for Google Play services' fused location provider (not a Play services
// class): forwards fixes from Android's LocationManager to the app's listener or callback. One
// forwarder per receiver, so a new request for the same receiver replaces the old one.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

final class LocationUpdates {

    private static final Map<Object, android.location.LocationListener> forwarders = new HashMap<>();

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Asks every enabled provider (the passive one aside) for fixes and sends them to forwarder. */
    static synchronized void start(Context context, LocationRequest request, Object receiver,
                                   android.location.LocationListener forwarder, Looper looper) {
        stop(context, receiver);
        LocationManager manager = manager(context);
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, looper);
            }
        }
        forwarders.put(receiver, forwarder);
    }

    static synchronized void stop(Context context, Object receiver) {
        android.location.LocationListener forwarder = forwarders.remove(receiver);
        if (forwarder != null) {
            manager(context).removeUpdates(forwarder);
        }
    }
}
