package com.tt.nearbylocation.api;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Places nearby search: the first page by location and types, a next page by its token.
 */
public interface PlaceApi {

    // types comes already URL-encoded from Utils.getTypeCode, so it is sent as it is.
    @GET("/maps/api/place/search/json")
    void getNearByPlaceList(@Query("location") String location,
                            @Query(value = "types", encodeValue = false) String types,
                            @Query("rankby") String rankby, @Query("sensor") String sensor,
                            @Query("key") String key, Callback<JsonElement> callback);

    @GET("/maps/api/place/search/json")
    void getNearByPlaceList(@Query("pagetoken") String pagetoken, @Query("key") String key,
                            Callback<JsonElement> callback);
}
