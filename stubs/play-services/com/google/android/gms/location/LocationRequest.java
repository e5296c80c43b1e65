/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.location;

/**
 * How often and after how much movement location updates come; the fused stand-in hands the
 * interval and the displacement on to the phone's GPS provider.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}
