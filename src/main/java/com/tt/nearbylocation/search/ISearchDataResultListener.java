/*
 * Callback through which a nearby search returns its places, type and page token.
 */
package com.tt.nearbylocation.search;

import java.util.List;

public interface ISearchDataResultListener {
    public void dataReceivedForSearch(List<PlaceDetails> placeDetailsList, String type, String token);
}
