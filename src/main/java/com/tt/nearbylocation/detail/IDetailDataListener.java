/*
 * Callback that receives the PlaceDetails result of one asynchronous detail lookup.
 */
package com.tt.nearbylocation.detail;

import com.tt.nearbylocation.search.PlaceDetails;

public interface IDetailDataListener {

    void dataReceived(PlaceDetails value);
}
