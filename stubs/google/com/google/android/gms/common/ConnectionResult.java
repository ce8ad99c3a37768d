// Stand-in for Google Play services' ConnectionResult: the outcome of connecting to Play services.
// Only the SUCCESS code is read by the app; no stand-in connection fails, so none is ever built.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
