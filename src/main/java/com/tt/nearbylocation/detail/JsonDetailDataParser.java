/*
 * Fetches one place's details over Retrofit and turns the JSON reply into a PlaceDetails for an
 * IDetailDataListener. get clears the previous result, builds a RestAdapter for the host named by
 * the system property Constants.API_HOST_SETTING or else the default host, and sends the request
 * asynchronously. On success the Gson tree is re-read as an org.json JSONObject, checked for an OK
 * status, and passed through parseData and getPlace. On failure, or when parsing throws, the
 * listener receives placeDetail as it stands, which is null after the clearing.
 */
package com.tt.nearbylocation.detail;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.tt.nearbylocation.api.PlaceDetailApi;
import com.tt.nearbylocation.common.Constants;
import com.tt.nearbylocation.log.Dump;
import com.tt.nearbylocation.search.PlaceDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JsonDetailDataParser {

    private static final String TAG = JsonDetailDataParser.class.getSimpleName();
    /**
     * Default endpoint, used unless the system property is set.
     */
    private final static String API = "https://maps.googleapis.com";
    private final static String KEY_RESULT = "result";
    private final static String KEY_STATUS = "status";
    private final static String KEY_GEOMETRY = "geometry";
    private final static String KEY_LOCATION = "location";
    private final static String KEY_NAME = "name";
    private final static String KEY_VICINITY = "vicinity";
    private final static String KEY_REFERENCE = "reference";
    private final static String KEY_INTERNATIONAL_PHONE_NUMBER = "international_phone_number";
    private final static String KEY_USER_RATING_TOTAL = "user_ratings_total";
    private final static String KEY_WEBSITE = "website";
    private final static String KEY_REVIEW = "reviews";
    private final static String KEY_AUTHOR_NAME = "author_name";
    private final static String KEY_TIME = "time";
    private final static String KEY_RATING = "rating";
    private final static String KEY_TEXT = "text";
    private final static String KEY_LAT = "lat";
    private final static String KEY_LNG = "lng";
    private final static String KEY_PLACE_ID = "place_id";
    private final static String KEY_ICON = "icon";
    private final static String KEY_ID = "id";
    private IDetailDataListener listener;
    /**
     * Cleared at each call: when a call parses nothing, the listener gets null.
     */
    private PlaceDetails placeDetail;

    public void get(String placeId, String key, final IDetailDataListener listener) {
        // Cleared before the request so that a failure or a rejected reply does not hand back an
        // earlier call's result; overlapping calls on one instance share this field.
        placeDetail = null;
        // The endpoint is read from system properties on every call, so changing the property
        // affects later requests.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty(Constants.API_HOST_SETTING, API)).build();
        PlaceDetailApi detailApi = restAdapter.create(PlaceDetailApi.class);

        detailApi.getPlaceDetails(placeId, key, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                Dump.i(TAG, "success " + jsonElement);
                Dump.i(TAG, "status code " + response);
                // A null body ends the callback here without calling the listener.
                if (jsonElement != null) {
                    try {
                        if (jsonElement.isJsonObject()) {
                            // Converting Gson's tree to text and back lets the rest of the class
                            // use org.json's isNull and typed getters.
                            JSONObject jFullObject = new JSONObject(jsonElement.toString());
                            // Only a status of "OK", in any case, is parsed; any other status
                            // leaves placeDetail null.
                            if (!jFullObject.isNull(KEY_STATUS) && jFullObject.getString(KEY_STATUS).equalsIgnoreCase("OK")) {
                                placeDetail = parseData(jFullObject);
                            }
                        }
                    } catch (Exception e) {
                        // A JSONException from parseData leaves placeDetail null, because the
                        // assignment above never completes.
                        e.printStackTrace();
                    }
                    // The listener runs once for each non-null reply, with a PlaceDetails or null.
                    listener.dataReceived(placeDetail);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Dump.i(TAG, "Failure " + error);
                // Network and HTTP errors also reach the listener, normally with null.
                listener.dataReceived(placeDetail);
            }
        });
    }

    private PlaceDetails parseData(JSONObject jFullObject) throws JSONException {
        PlaceDetails detail = null;

        // A missing result, a JSON null, or a result that is not an object gives null rather than
        // an empty PlaceDetails.
        if (!jFullObject.isNull(KEY_RESULT) && jFullObject.get(KEY_RESULT) instanceof JSONObject) {
            JSONObject jPlaces = jFullObject.getJSONObject(KEY_RESULT);
            detail = getPlace(jPlaces);
        }

        return detail;
    }

    /**
     * Copies each field only when its key exists and is not JSON null, so absent fields keep
     * PlaceDetails' defaults. A present key of the wrong type for getJSONObject, getInt, getLong
     * or getJSONArray throws JSONException, which drops the whole reply.
     */
    private PlaceDetails getPlace(JSONObject jPlace) throws JSONException {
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

        // Both geometry and its location must be present; if geometry is not an object,
        // getJSONObject throws.
        if (!jPlace.isNull(KEY_GEOMETRY) && !jPlace.getJSONObject(KEY_GEOMETRY).isNull(KEY_LOCATION)) {
            // getString turns a numeric lat into text, which parseDouble reads back: 13.75 becomes
            // "13.75" and then 13.75. A missing lat or lng throws JSONException.
            double lat = Double.parseDouble(jPlace.
                    getJSONObject(KEY_GEOMETRY).
                    getJSONObject(KEY_LOCATION).
                    getString(KEY_LAT));
            double lng = Double.parseDouble(jPlace.
                    getJSONObject(KEY_GEOMETRY).
                    getJSONObject(KEY_LOCATION).
                    getString(KEY_LNG));
            place.setLatLng(new LatLng(lat, lng));
        }

        if (!jPlace.isNull(KEY_REFERENCE)) {
            place.setReference(jPlace.getString(KEY_REFERENCE));
        }

        if (!jPlace.isNull(KEY_INTERNATIONAL_PHONE_NUMBER)) {
            place.setInternationalPhoneNumber(jPlace.getString(KEY_INTERNATIONAL_PHONE_NUMBER));
        }
        if (!jPlace.isNull(KEY_USER_RATING_TOTAL)) {
            // getInt also accepts a numeric string, so "42" and 42 both give 42.
            place.setUserRatingTotal(jPlace.getInt(KEY_USER_RATING_TOTAL));
        }
        if (!jPlace.isNull(KEY_WEBSITE)) {
            place.setWebsite(jPlace.getString(KEY_WEBSITE));
        }

        // Reviews
        if (!jPlace.isNull(KEY_REVIEW) && jPlace.get(KEY_REVIEW) instanceof JSONArray) {
            JSONArray arrayReview = jPlace.getJSONArray(KEY_REVIEW);
            if (arrayReview.length() > 0) {
                List<PlaceDetails.Review> reviewList = new ArrayList<PlaceDetails.Review>();
                for (int i = 0; i < arrayReview.length(); i++) {
                    // Each element must be an object; otherwise getJSONObject throws and the whole
                    // place is lost.
                    JSONObject jReview = arrayReview.getJSONObject(i);
                    PlaceDetails.Review review = new PlaceDetails.Review();
                    if (!jReview.isNull(KEY_AUTHOR_NAME)) {
                        review.setAuthorName(jReview.getString(KEY_AUTHOR_NAME));
                    }
                    if (!jReview.isNull(KEY_TEXT)) {
                        review.setText(jReview.getString(KEY_TEXT));
                    }
                    if (!jReview.isNull(KEY_TIME)) {
                        review.setTime(jReview.getLong(KEY_TIME));
                    }
                    if (!jReview.isNull(KEY_RATING)) {
                        // getInt truncates a fractional rating, so 4.5 becomes 4.
                        review.setRating(jReview.getInt(KEY_RATING));
                    }
                    reviewList.add(review);
                }
                place.setReviewList(reviewList);
            }
        }
        return place;
    }
}
