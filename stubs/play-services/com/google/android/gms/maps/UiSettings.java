/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
