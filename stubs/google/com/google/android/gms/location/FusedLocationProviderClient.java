// Stand-in for Google Play services' FusedLocationProviderClient: fixes come from Android's
// LocationManager. getLastLocation is the newest last-known fix of the enabled providers;
// requestLocationUpdates hands each new fix to the LocationCallback on the given looper, until
// removeLocationUpdates is called with the same callback.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = LocationUpdates.manager(context);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return new Task<>(best);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationUpdates.start(context, request, callback, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }
        }, looper);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationUpdates.stop(context, callback);
        return new Task<>(null);
    }
}
