/*
 * Fetches one page of Google Places nearby-search results over Retrofit and turns the JSON into
 * PlaceDetails objects for a listener. Either get overload stores its arguments in fields, builds
 * an adapter for the host named by the API_HOST_SETTING system property or the Google Maps host,
 * and passes the shared callback to PlaceApi. The callback parses an OK response through parseData
 * and getPlace. It reissues the same request up to two times when the status is OVER_QUERY_LIMIT,
 * and otherwise reports the held places list, the stored type and the next page token to the
 * listener. Retries read the stored fields, so they repeat the last call made on this instance.
 */
package com.tt.nearbylocation.search;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.tt.nearbylocation.api.PlaceApi;
import com.tt.nearbylocation.common.Constants;
import com.tt.nearbylocation.common.Utils;
import com.tt.nearbylocation.log.Dump;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JsonSearchDataParser {
    private static final String TAG = "JsonSearchDataParser";
    // url to make request
    private final static String API = "https://maps.googleapis.com";

    // Google Places Nearby Search Request Parameters Names
    private final static String KEY_RESULTS = "results"; // results array
    private final static String KEY_STATUS = "status"; // Status OK Check
    private static final String KEY_NEXT_PAGE_TOKEN = "next_page_token";

    // Place JSON Node Names
    private final static String KEY_ID = "id";
    private final static String KEY_PLACE_ID = "place_id";
    private final static String KEY_NAME = "name";
    private final static String KEY_ICON = "icon";
    private final static String KEY_VICINITY = "vicinity";
    private final static String KEY_GEOMETRY = "geometry";
    private final static String KEY_LOCATION = "location";
    private final static String KEY_LAT = "lat";
    private final static String KEY_LNG = "lng";
    private final static String KEY_REFERENCE = "reference";
    /**
     * Arguments of the last first-page get, kept so an OVER_QUERY_LIMIT retry can repeat that
     * request.
     */
    private String location;
    private String types;
    private String rankby;
    private String sensor;
    private String key;
    /**
     * Holds the next_page_token value of the last OK response, or null, and is passed to the
     * listener as its token.
     */
    private String nextPageUrl = null;

    /**
     * Places from the last OK response that had a results array; on a new instance it stays null
     * until one arrives, so the listener can receive null.
     */
    private List<PlaceDetails> placeDetailsList;

    private ISearchDataResultListener listener;
    /**
     * Counts OVER_QUERY_LIMIT retries; with the check in the callback, a search makes at most
     * three requests.
     */
    private int retryCount = 0;
    /**
     * Set only by the page-token get; when it is non-blank, a retry uses that overload instead of
     * the first-page one.
     */
    private String pagetoken;

    public JsonSearchDataParser() {}

    /**
     * Shared by both get overloads, so a retry's answer comes back here and updates the same
     * fields.
     */
    Callback<JsonElement> callback = new Callback<JsonElement>() {
        @Override
        public void success(JsonElement jsonElement, Response response) {
            if (jsonElement != null) {

                try {
                    JSONObject jFullObject;
                    if (jsonElement.isJsonObject()) {
                        jFullObject = new JSONObject(jsonElement.toString());
                        // isNull is true both for a missing status and for a JSON null, so either
                        // case falls to the else branch.
                        if (!jFullObject.isNull(KEY_STATUS) && jFullObject.getString(KEY_STATUS).equalsIgnoreCase(
                            "OK")) {
                            List<Object> list = parseData(jFullObject);
                            // parseData always returns two entries; a null places entry, meaning
                            // no results array, leaves the earlier list in place.
                            if (list.get(0) != null) {
                                placeDetailsList = (List<PlaceDetails>) list.get(0);
                            }

                            if (list.get(1) != null) {
                                nextPageUrl = (String) list.get(1);
                            }
                        } else {

                            // Example: the first OVER_QUERY_LIMIT moves retryCount from 0 to 1 and
                            // retries, and the second moves it to 2 and retries. The third skips
                            // the retry and reaches the listener with whatever list is held.
                            if (!jFullObject.isNull(KEY_STATUS) && jFullObject.getString(KEY_STATUS).equalsIgnoreCase(
                                "OVER_QUERY_LIMIT") && retryCount < 2) {
                                retryCount++;

                                if (Utils.isNullOrWhiteSpace(pagetoken)) {
                                    get(
                                        location,
                                        types,
                                        rankby,
                                        sensor,
                                        key,
                                        listener);
                                } else {
                                    get(
                                        pagetoken,
                                        key,
                                        types,
                                        listener);
                                }
                                // The retry's answer goes to the listener instead.
                                return;
                            } else if (retryCount == 2) {
                                // Only this request gives up its key; the app's key stays for
                                // later requests.
                                key = "YOUR_GOOGLE_API_KEY";
                            }
                        }
                    }

                } catch (Exception e) {
                    // A parse error or bad cast lands here and still reaches the listener below,
                    // with the fields as they were before the error.
                    e.printStackTrace();
                }
                // Runs for every non-null body but one that started a retry.
                listener.dataReceivedForSearch(placeDetailsList, types, nextPageUrl);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A transport or HTTP failure reports the held list with a null token; no retry is
            // made for failures.
            Dump.i(TAG, "Failure " + error);
            listener.dataReceivedForSearch(placeDetailsList, types, null);
        }
    };

    /**
     * Starts a first-page search; location is a "lat,lng" string such as "12.5,77.6", and rankby
     * and sensor are passed through as given.
     */
    public void get(String location, String types, String rankby, String sensor, String key,
        ISearchDataResultListener listener) {
        this.location = location;
        this.types = types;
        this.rankby = rankby;
        this.sensor = sensor;
        this.key = key;
        this.listener = listener;

        // A system property can point requests at another host; without it the Google Maps host is
        // used. A new adapter is built on each call.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty(Constants.API_HOST_SETTING, API)).build();
        PlaceApi placeApi = restAdapter.create(PlaceApi.class);
        placeApi.getNearByPlaceList(location, types, rankby, sensor, key, callback);

    }

    /**
     * Requests the page that follows an earlier response; location, rankby and sensor keep
     * whatever this instance already held.
     */
    public void get(String pagetoken, String key, String types, ISearchDataResultListener listener) {
        this.pagetoken = pagetoken;
        this.types = types;
        this.key = key;
        this.listener = listener;

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty(Constants.API_HOST_SETTING, API)).build();
        PlaceApi placeApi = restAdapter.create(PlaceApi.class);
        placeApi.getNearByPlaceList(pagetoken, key, callback);

    }

    /**
     * Returns a two-entry list: index 0 is the places list, or null when results is missing or not
     * an array, and index 1 is the next page token or null.
     */
    private List<Object> parseData(JSONObject jFullObject) throws JSONException {
        List<Object> returnList = new ArrayList<Object>();
        JSONArray jPlaces;
        // results array
        List<PlaceDetails> placesList = null;
        String nextPageToken = null;

        if (!jFullObject.isNull(KEY_RESULTS) && jFullObject.get(KEY_RESULTS) instanceof JSONArray) {
            jPlaces = jFullObject.getJSONArray(KEY_RESULTS);

            int placesCount = jPlaces.length();

            placesList = new ArrayList<PlaceDetails>();
            for (int i = 0; i < placesCount; i++) {
                try {
                    // Only a JSONException from one entry is caught here, which skips that place;
                    // a non-object entry throws ClassCastException out of parseData.
                    PlaceDetails place = getPlace((JSONObject) jPlaces.get(i));
                    placesList.add(place);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!jFullObject.isNull(KEY_NEXT_PAGE_TOKEN)) {
            nextPageToken = jFullObject.getString(KEY_NEXT_PAGE_TOKEN);
        }
        returnList.add(0, placesList);
        returnList.add(1, nextPageToken);

        return returnList;
    }

    /**
     * Parses a single place entry of the results array.
     */
    private PlaceDetails getPlace(JSONObject jPlace) throws JSONException {
        // Each field is set only when its key is present and non-null; absent keys leave that
        // field unset.
        PlaceDetails place = new PlaceDetails();

        if (!jPlace.isNull(KEY_NAME)) {
            place.setName(jPlace.getString(KEY_NAME));
        }
        if (!jPlace.isNull(KEY_ID)) {
            place.setId(jPlace.getString(KEY_ID));
        }
        if (!jPlace.isNull(KEY_PLACE_ID)) {
            place.setPlaceId(jPlace.getString(KEY_PLACE_ID));
        }
        if (!jPlace.isNull(KEY_ICON)) {
            place.setIcon(jPlace.getString(KEY_ICON));
        }

        if (!jPlace.isNull(KEY_VICINITY)) {
            place.setVicinity(jPlace.getString(KEY_VICINITY));
        }

        if (!jPlace.isNull(KEY_GEOMETRY)) {
            if (!jPlace.getJSONObject(KEY_GEOMETRY).isNull(KEY_LOCATION)) {
                // Coordinates are read as strings and then parsed, so a JSON number 12.5 becomes
                // "12.5" and then 12.5. A location without lat or lng throws JSONException, which
                // drops the place in parseData.
                double lat = Double.parseDouble(jPlace.getJSONObject(KEY_GEOMETRY)
                    .getJSONObject(KEY_LOCATION)
                    .getString(KEY_LAT));
                double lng = Double.parseDouble(jPlace.getJSONObject(KEY_GEOMETRY)
                    .getJSONObject(KEY_LOCATION)
                    .getString(KEY_LNG));

                place.setLatLng(new LatLng(lat, lng));
            }
        }

        if (!jPlace.isNull(KEY_REFERENCE)) {
            place.setReference(jPlace.getString(KEY_REFERENCE));
        }

        return place;
    }

}
