package com.norrerio.csc;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Starts getting fixes from LocationManager as soon as it is built: takes the newest last-known fix
 * of the enabled providers, then keeps updating the public fields from every provider's updates.
 * latitude and longitude stay null until there is a fix; acc is "" until then, and afterwards the
 * fix's accuracy in metres as text (e.g. "12.0"). Without location permission the fields keep those
 * values. Updates are never removed.
 */
public class GPSTracker {

    public Double latitude;
    public Double longitude;
    public String acc = "";

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                setLocation(last);
            }
        } catch (SecurityException e) {
            // Location permission not granted yet.
            e.printStackTrace();
        }
    }

    private void setLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        acc = String.valueOf(location.getAccuracy());
    }
}
