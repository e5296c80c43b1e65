/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.location;

/**
 * The states behind a settings check; NearbyLocation reads none of them.
 */
public class LocationSettingsStates {
}
