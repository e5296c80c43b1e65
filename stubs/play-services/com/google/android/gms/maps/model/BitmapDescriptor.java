/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.maps.model;

/**
 * A marker's icon: the default pin in the given hue.
 */
public class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
