// Stand-in for Google Play services' LocationCallback: receives each fix requested through a
// FusedLocationProviderClient. Subclasses override onLocationResult (and may call super).
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
