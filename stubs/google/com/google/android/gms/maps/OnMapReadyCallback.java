// Stand-in for Google Maps' OnMapReadyCallback: handed the GoogleMap once it can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
