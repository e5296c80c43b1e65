/*
 * Callback through which a directions lookup hands route polylines back for drawing.
 */
package com.tt.nearbylocation.map;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public interface MapDirectionsDataListener {

    void dataReceivedDirections(List<PolylineOptions> data);
}
