/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float bearing;
    public final float tilt;

    private CameraPosition(LatLng target, float bearing, float tilt) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        // Stored as given; the real class wraps bearing into 0–360 degrees and rejects tilt
        // outside 0–90.
        this.bearing = bearing;
        this.tilt = tilt;
    }

    public static class Builder {
        private LatLng target;
        private float bearing;
        private float tilt;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, bearing, tilt);
        }
    }
}
