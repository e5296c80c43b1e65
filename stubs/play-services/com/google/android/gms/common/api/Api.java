/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.common.api;

/**
 * Names an API a GoogleApiClient is built for; the stand-in serves every API alike.
 */
public class Api {
}
