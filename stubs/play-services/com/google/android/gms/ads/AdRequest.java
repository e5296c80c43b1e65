/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
