/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Where the camera goes: a position, or bounds to fit with a padding in pixels.
 */
public class CameraUpdate {
    public final CameraPosition position;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
