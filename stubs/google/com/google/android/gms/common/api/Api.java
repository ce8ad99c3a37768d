// Stand-in for Google Play services' Api: the token naming a service API that a GoogleApiClient is
// built with (LocationServices.API, AppIndex.API).
package com.google.android.gms.common.api;

public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
