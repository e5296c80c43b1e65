/*
 * Tests RouteActivity, built from an intent that DetailActivityTest.placeIntent fills, by reading
 * the map fragment's GoogleMap fields for polylines, markers and camera. It checks the drawn route
 * and markers, and directions that arrive before the map is ready. It also checks the error
 * messages when there is no route, no server or no network, and JsonDirectionsParser's polyline
 * decoding. route() only creates the activity, so each test chooses when start and resume happen.
 */
package com.tt.nearbylocation.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.tt.nearbylocation.PhoneRun;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.detail.DetailActivityTest;

import host.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

public class RouteActivityTest extends PhoneRun {
    private static final LatLng KOSHYS = DetailActivityTest.KOSHYS;

    /**
     * Stopping at create() lets a test hold the activity before its map is loaded.
     */
    private ActivityController<RouteActivity> route(LatLng place) {
        Intent intent = DetailActivityTest.placeIntent(new Intent(context, RouteActivity.class), place, "Koshy's Cafe",
                "39 St Marks Road", null);
        return Robolectric.buildActivity(RouteActivity.class, intent).create();
    }

    private static GoogleMap map(RouteActivity route) {
        return ((MapFragment) route.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * A tolerance of 1e-5 degrees is about one metre of latitude.
     */
    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }

    @Test
    public void routeDrawsTheDirectionsWithBothMarkers() throws Exception {
        RouteActivity route = route(KOSHYS).start().resume().visible().get();
        GoogleMap map = map(route);
        waitFor(() -> map.polylines.size() == 1);
        List<LatLng> points = map.polylines.get(0).getPoints();
        // The route must start at the user's fix and end at the place.
        assertNear(new LatLng(LAT, LNG), points.get(0));
        assertNear(KOSHYS, points.get(points.size() - 1));
        assertEquals(2, map.markers.size());
        // The green marker comes first and the red one second, and the camera is fitted with 150
        // px padding.
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, map.markers.get(0).getIcon().hue, 0);
        assertEquals(BitmapDescriptorFactory.HUE_RED, map.markers.get(1).getIcon().hue, 0);
        assertEquals(150, map.camera.padding);
        // Clicking the destination marker fills the map view's address label with the vicinity
        // passed in the intent.
        map.clickMarker(map.markers.get(1));
        View mapView = route.getFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals("39 St Marks Road", ((TextView) mapView.findViewById(R.id.addressLabel)).getText().toString());
    }

    @Test
    public void directionsThatComeBeforeTheMapIsLoadedAreDrawnOnceItIs() throws Exception {
        ActivityController<RouteActivity> controller = route(KOSHYS);
        GoogleMap map = map(controller.get());
        // The dialog closing shows that the directions request has ended; with the activity only
        // created, nothing is drawn yet.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(map.polylines.isEmpty());
        controller.start().resume().visible();
        // Once the activity is started and resumed and the looper idles, the held directions are
        // drawn as exactly one polyline.
        Phone.idle(Duration.ZERO);
        assertEquals(1, map.polylines.size());
    }

    @Test
    public void noRouteOrAFailedRequestShowsNoResultAndNoNetworkShowsNoInternet() throws Exception {
        // The test expects no route to these coordinates and so the no-result message.
        RouteActivity toDelhi = route(new LatLng(28.6139, 77.2090)).start().resume().visible().get();
        waitFor(() -> toDelhi.getString(R.string.no_result_found).equals(errorShown(toDelhi)));

        // Once the server is stopped, the request fails; that shows the same no-result text and
        // draws no polyline.
        server.stop();
        RouteActivity unreachable = route(KOSHYS).start().resume().visible().get();
        waitFor(() -> unreachable.getString(R.string.no_result_found).equals(errorShown(unreachable)));
        assertTrue(map(unreachable).polylines.isEmpty());

        setNetwork(false);
        RouteActivity offline = route(KOSHYS).start().resume().visible().get();
        // Offline, the no-internet text is there at once, without waiting, and no dialog is left
        // showing.
        assertEquals(offline.getString(R.string.no_internet_found), errorShown(offline));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void decodesGooglesEncodedPolylines() {
        // Expects the three decoded points to lie within 1e-5 degrees of the listed coordinates.
        List<LatLng> points = JsonDirectionsParser.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        assertNear(new LatLng(38.5, -120.2), points.get(0));
        assertNear(new LatLng(40.7, -120.95), points.get(1));
        assertNear(new LatLng(43.252, -126.453), points.get(2));
    }
}
