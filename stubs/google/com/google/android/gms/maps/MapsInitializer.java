// Stand-in for Google Maps' MapsInitializer: readies the maps classes before a MapView is used.
// The stand-in maps need no loading from Play services, so this always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
