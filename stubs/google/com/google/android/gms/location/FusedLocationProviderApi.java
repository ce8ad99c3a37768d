// Stand-in for Google Play services' FusedLocationProviderApi (LocationServices.FusedLocationApi):
// fixes come from Android's LocationManager and reach the LocationListener on the main looper.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationUpdates.start(client.getContext(), request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        }, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationUpdates.stop(client.getContext(), listener);
    }
}
