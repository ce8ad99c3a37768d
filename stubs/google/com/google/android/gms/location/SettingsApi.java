// Stand-in for Google Play services' SettingsApi (LocationServices.SettingsApi): the location
// settings check. It answers SUCCESS while a location provider of Android's LocationManager is
// enabled, and RESOLUTION_REQUIRED otherwise, whose resolution opens the location settings screen.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        for (String provider : LocationUpdates.manager(client.getContext()).getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                return new PendingResult<>(new LocationSettingsResult(
                        new Status(LocationSettingsStatusCodes.SUCCESS, null)));
            }
        }
        return new PendingResult<>(new LocationSettingsResult(new Status(
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))));
    }
}
