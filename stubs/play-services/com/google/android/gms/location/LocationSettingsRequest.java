/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.location;

/**
 * The stand-in's settings check asks only for the GPS provider, whatever the request holds.
 */
public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
