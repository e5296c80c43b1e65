/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The settings check answers SUCCESS when the phone's GPS provider is on, RESOLUTION_REQUIRED
 * otherwise.
 */
public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        int statusCode = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(statusCode)));
    }
}
