package com.tt.nearbylocation.api;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Places details of one place by its place id.
 */
public interface PlaceDetailApi {

    @GET("/maps/api/place/details/json")
    void getPlaceDetails(@Query("placeid") String placeId, @Query("key") String key,
                         Callback<JsonElement> callback);
}
