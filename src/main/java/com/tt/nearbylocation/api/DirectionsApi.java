/*
 * Declares the Retrofit GET for directions between two points given as text; the answer arrives on
 * the callback as raw Gson JSON.
 */
package com.tt.nearbylocation.api;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Directions between two "lat,lng" points.
 */
public interface DirectionsApi {

    @GET("/maps/api/directions/json")
    void getDirections(@Query("origin") String origin, @Query("destination") String destination,
                       @Query("key") String key, Callback<JsonElement> callback);
}
