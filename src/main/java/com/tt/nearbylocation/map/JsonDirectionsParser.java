/*
 * Fetches a directions answer through Retrofit and converts it from Gson's tree into org.json.
 * When the status is OK, it turns every route into one PolylineOptions by appending the decoded
 * points of all its legs' steps in order. The listener gets that list, or null on a network
 * failure, a JSON error, a status other than OK or an empty route array. The host comes from the
 * API host system property when it is set, otherwise from API.
 */
package com.tt.nearbylocation.map;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonElement;
import com.tt.nearbylocation.api.DirectionsApi;
import com.tt.nearbylocation.common.Constants;
import com.tt.nearbylocation.log.Dump;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Requests directions between two points and hands the listener one PolylineOptions per route,
 * made of its steps' decoded polylines; null on failure, a status other than OK or no route.
 */
public class JsonDirectionsParser {

    private static final String TAG = JsonDirectionsParser.class.getSimpleName();
    private final static String API = "https://maps.googleapis.com";

    public void getMapData(String origin, String destination, String key, final MapDirectionsDataListener listener) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty(Constants.API_HOST_SETTING, API)).build();
        DirectionsApi directionsApi = restAdapter.create(DirectionsApi.class);
        directionsApi.getDirections(origin, destination, key, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                List<PolylineOptions> routes = null;
                try {
                    // String.valueOf gives the element's JSON text, which org.json parses again.
                    JSONObject jFullObject = new JSONObject(String.valueOf(jsonElement));
                    // optString gives empty text when status is missing, so such an answer counts
                    // as not OK and routes stays null.
                    if ("OK".equalsIgnoreCase(jFullObject.optString("status"))) {
                        routes = parseRoutes(jFullObject.getJSONArray("routes"));
                    }
                } catch (JSONException e) {
                    // A JSON error, even one midway through the routes, leaves routes null,
                    // because it is assigned only after parseRoutes returns.
                    e.printStackTrace();
                }
                // Reached for OK and non-OK answers alike, so the listener hears back in either
                // case.
                listener.dataReceivedDirections(routes);
            }

            @Override
            public void failure(RetrofitError error) {
                Dump.i(TAG, "Failure " + error);
                // Retrofit reports network errors and HTTP error codes here; both give null.
                listener.dataReceivedDirections(null);
            }
        });
    }

    private List<PolylineOptions> parseRoutes(JSONArray jRoutes) throws JSONException {
        // An OK answer without routes also gives null rather than an empty list.
        if (jRoutes.length() == 0) {
            return null;
        }
        List<PolylineOptions> routes = new ArrayList<PolylineOptions>();
        for (int i = 0; i < jRoutes.length(); i++) {
            // Each route gets its own blue line, 10 screen pixels wide.
            PolylineOptions polylineOptions = new PolylineOptions().width(10).color(Color.BLUE);
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String points = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    polylineOptions.addAll(decodePolyline(points));
                }
            }
            routes.add(polylineOptions);
        }
        return routes;
    }

    /**
     * Decodes an encoded polyline: each value is a zigzag-encoded difference from the previous
     * point in 1e-5 degrees, written in 5-bit chunks offset by 63, the last chunk without 0x20.
     */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        // lat and lng are running totals in 1e-5 degrees, kept across points because each decoded
        // value is a difference.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] values = new int[2];
            // Each point is two values read one after the other: the latitude change, then the
            // longitude change.
            for (int v = 0; v < 2; v++) {
                int shift = 0, result = 0, chunk;
                do {
                    // Subtracting 63 gives the chunk; a chunk of 0x20 or more has its continuation
                    // bit set, so another 5 bits follow at the next shift.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Undoes the zigzag: an even result is a positive half and an odd one a negative
                // value, e.g. 4 gives 2 and 3 gives ~1 = -2.
                values[v] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += values[0];
            lng += values[1];
            // For example, a running total of 1297160 gives 12.9716 degrees.
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}
