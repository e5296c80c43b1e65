/*
 * Robolectric tests of the place detail screen. Each one builds DetailActivity from an intent made
 * by placeIntent, then checks one of these: the detail tab filled from the server, its error
 * states, the map tab's markers, camera bounds and info windows, JsonDetailDataParser on its own,
 * or the direction action that starts RouteActivity. Asynchronous results are awaited with
 * waitFor. Fragments 0 and 1 of the support fragment manager are taken to be the detail tab and
 * the map tab.
 */
package com.tt.nearbylocation.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.tt.nearbylocation.PhoneRun;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.Constants;
import com.tt.nearbylocation.map.RouteActivity;
import com.tt.nearbylocation.search.PlaceDetails;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailActivityTest extends PhoneRun {
    /**
     * The searched place used by most tests lies a little north-east of LAT, LNG, so the map
     * bounds must stretch to hold both points.
     */
    public static final LatLng KOSHYS = new LatLng(12.974297, 77.597554);

    /**
     * Builds the extras DetailActivity reads: both positions as LatLng and both as PlaceDetails.
     * The user's has only a name and a position; the place's has name, vicinity, icon URL and
     * position, and place may be null.
     */
    public static Intent placeIntent(Intent intent, LatLng place, String name, String vicinity, String icon) {
        PlaceDetails me = new PlaceDetails();
        me.setName("65 MG Road, Bengaluru");
        me.setLatLng(new LatLng(LAT, LNG));
        PlaceDetails searched = new PlaceDetails();
        searched.setName(name);
        searched.setVicinity(vicinity);
        searched.setIcon(icon);
        searched.setLatLng(place);
        return intent.putExtra("currentLocation", new LatLng(LAT, LNG)).putExtra("placeLocation", place)
                .putExtra("current_location_details", me).putExtra("searched_location_details", searched);
    }

    private DetailActivity detail(String placeId, LatLng place) {
        // The icon URL is on the test server, and the place id is what the detail tab asks the
        // server for.
        Intent intent = placeIntent(new Intent(context, DetailActivity.class), place, "Koshy's Cafe", "39 St Marks Road",
                server.url() + "/icons/cafe.png").putExtra(DetailActivity.KEY_PLACE_ID, placeId);
        // setup runs create, start and resume, and visible attaches the window, so the tab views
        // and the map exist before the test reads them.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().visible().get();
    }

    private static View detailTab(DetailActivity detail) {
        // Relies on the detail tab being the first fragment added and the map tab the second.
        return detail.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private static View mapTab(DetailActivity detail) {
        return detail.getSupportFragmentManager().getFragments().get(1).getView();
    }

    private static int visibility(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void detailTabShowsThePlaceWithItsDistanceAndReviews() throws Exception {
        DetailActivity detail = detail("cafe-01", KOSHYS);
        // SlidingTabLayout adds its tab strip as its only child, so child 0 holds one TextView per
        // page title.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Detail", ((TextView) tabStrip.getChildAt(0)).getText().toString());
        assertEquals("Map", ((TextView) tabStrip.getChildAt(1)).getText().toString());

        View tab = detailTab(detail);
        // The name arrives only after the detail request completes, so the test waits for it
        // before reading the other rows.
        waitFor(() -> text(tab, R.id.nameText).equals("Koshy's Cafe"));
        assertEquals("39 St Marks Road", text(tab, R.id.addressValue));
        float[] metres = new float[1];
        Location.distanceBetween(LAT, LNG, KOSHYS.latitude, KOSHYS.longitude, metres);
        // The distance row is metres divided by 1000, formatted with #.## and followed by " KM";
        // 412.3 m, for example, shows as 0.41 KM.
        assertEquals(new DecimalFormat("#.##").format(metres[0] / 1000.0) + " KM", text(tab, R.id.distanceValue));
        assertEquals("http://koshys.example/", text(tab, R.id.websiteValue));
        assertEquals("+91 80 2221 3793", text(tab, R.id.phoneNumberValue));
        // The review label carries the review count in brackets.
        assertEquals("Review (2)", text(tab, R.id.reviewLabel));

        ViewGroup reviews = tab.findViewById(R.id.reviewListLayout);
        assertEquals(2, reviews.getChildCount());
        View first = reviews.getChildAt(0);
        assertEquals("Asha Rao", text(first, R.id.userName));
        // The review time is treated as epoch milliseconds and shown in this pattern, in the
        // default locale and time zone.
        assertEquals(new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a").format(new Date(1700000000000L)), text(first, R.id.timeText));
        assertEquals("5", text(first, R.id.ratingValue));
        assertEquals("Great breakfast and old-world charm.", text(first, R.id.reviewText));
        // A separator line follows every review except the last.
        assertEquals(View.VISIBLE, visibility(first, R.id.line));
        assertEquals(View.GONE, visibility(reviews.getChildAt(1), R.id.line));
    }

    @Test
    public void aPlaceWithoutWebsitePhoneOrReviewsHidesThoseRows() throws Exception {
        View tab = detailTab(detail("atm-03", new LatLng(12.968188, 77.592151)));
        waitFor(() -> text(tab, R.id.nameText).equals("HDFC Bank ATM, Church Street"));
        assertEquals(View.VISIBLE, visibility(tab, R.id.addressValue));
        // Website, phone and review rows all disappear along with their labels when the place has
        // none of them, while the address stays.
        for (int id : new int[]{R.id.websiteLabel, R.id.websiteValue, R.id.phoneNumberLabel, R.id.phoneNumberValue,
                R.id.reviewLabel, R.id.reviewListLayout}) {
            assertEquals(View.GONE, visibility(tab, id));
        }
    }

    @Test
    public void theDetailTabShowsNoInternetUntilTryAgainAndNoResultForAnUnknownPlace() throws Exception {
        // With the network off before the activity starts, the detail tab shows the no-internet
        // message and hides its content without waiting on any request.
        setNetwork(false);
        DetailActivity detail = detail("cafe-01", KOSHYS);
        View tab = detailTab(detail);
        assertEquals(detail.getString(R.string.no_internet_found), text(tab, R.id.errorMessage));
        assertEquals(View.GONE, visibility(tab, R.id.mainContainer));
        // Try again succeeds once the network is back, and the error view is then hidden.
        setNetwork(true);
        tab.findViewById(R.id.tryAgainButton).performClick();
        waitFor(() -> text(tab, R.id.nameText).equals("Koshy's Cafe"));
        assertEquals(View.GONE, visibility(tab, R.id.errorView));

        // An id the server does not know ends in the no-result message.
        View unknown = detailTab(detail("no-such-place", KOSHYS));
        waitFor(() -> unknown.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.no_result_found), text(unknown, R.id.errorMessage));
    }

    @Test
    public void mapTabMarksTheUserAndThePlaceAndShowsTheirInfoWindows() throws Exception {
        DetailActivity detail = detail("cafe-01", KOSHYS);
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0);
        tabStrip.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        // The selected tab is expected in ColorText, and the other tab must differ from it;
        // SlidingTabLayout gives unselected tabs ColorTextDim.
        int selected = detail.getResources().getColor(R.color.ColorText);
        assertEquals(selected, ((TextView) tabStrip.getChildAt(1)).getCurrentTextColor());
        assertTrue(selected != ((TextView) tabStrip.getChildAt(0)).getCurrentTextColor());

        MapFragment mapFragment = (MapFragment) detail.getFragmentManager().findFragmentById(R.id.map);
        GoogleMap map = mapFragment.getMap();
        // Markers come in asynchronously: the user's first, in green, then the place's, in red.
        waitFor(() -> map.markers.size() == 2);
        Marker user = map.markers.get(0), place = map.markers.get(1);
        assertEquals(LAT, user.getPosition().latitude, 1e-9);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, user.getIcon().hue, 0);
        assertEquals(KOSHYS.longitude, place.getPosition().longitude, 1e-9);
        assertEquals(BitmapDescriptorFactory.HUE_RED, place.getIcon().hue, 0);
        // The camera bounds must contain the user's latitude and the place's longitude.
        LatLngBounds bounds = map.camera.bounds;
        assertTrue(bounds.southwest.latitude <= LAT && LAT <= bounds.northeast.latitude);
        assertTrue(bounds.southwest.longitude <= KOSHYS.longitude && KOSHYS.longitude <= bounds.northeast.longitude);

        View mapView = mapFragment.getView();
        // Clicking a marker fills the info window in the map view with that marker's title,
        // address and icon.
        map.clickMarker(place);
        assertEquals("Koshy's Cafe", text(mapView, R.id.titleLabel));
        assertEquals("39 St Marks Road", text(mapView, R.id.addressLabel));
        map.clickMarker(user);
        assertEquals("65 MG Road, Bengaluru", text(mapView, R.id.titleLabel));
        assertEquals(R.drawable.my_location, shadowOf(((ImageView) mapView.findViewById(R.id.iconImage)).getDrawable()).getCreatedFromResId());
        // A second click on the same marker is expected to leave the map view with no children.
        map.clickMarker(user);
        assertEquals(0, ((ViewGroup) mapView).getChildCount());
    }

    @Test
    public void aParserAskedAgainForAnUnknownPlaceGetsNoPlace() throws Exception {
        // One parser serves both calls, so the second answer must not carry over the first: a
        // known id gives a PlaceDetails and an unknown one gives null.
        JsonDetailDataParser parser = new JsonDetailDataParser();
        List<PlaceDetails> got = new ArrayList<PlaceDetails>();
        parser.get("cafe-01", Constants.GOOGLE_API_KEY, got::add);
        waitFor(() -> got.size() == 1);
        parser.get("no-such-place", Constants.GOOGLE_API_KEY, got::add);
        waitFor(() -> got.size() == 2);
        assertEquals("Koshy's Cafe", got.get(0).getName());
        assertNull(got.get(1));
    }

    @Test
    public void mapTabWithoutThePlacesLocationShowsTheUser() throws Exception {
        // Without a place position only the green user marker is drawn, and the bounds collapse
        // onto the user, so their north-east latitude equals LAT.
        DetailActivity detail = detail("cafe-01", null);
        GoogleMap map = ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).getMap();
        waitFor(() -> map.camera != null && map.camera.bounds != null);
        assertEquals(1, map.markers.size());
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, map.markers.get(0).getIcon().hue, 0);
        assertEquals(LAT, map.camera.bounds.northeast.latitude, 1e-9);
    }

    @Test
    public void withoutPlayServicesTheMapTabShowsTheError() {
        // Removing the Play services package before the activity starts makes the map tab hide its
        // main layout and show the no-Play-services error instead.
        shadowOf(context.getPackageManager()).removePackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
        DetailActivity detail = detail("cafe-01", KOSHYS);
        View tab = mapTab(detail);
        assertEquals(View.GONE, visibility(tab, R.id.mainLayout));
        assertEquals(View.VISIBLE, visibility(tab, R.id.errorView));
        assertEquals(detail.getString(R.string.no_google_play_service), text(tab, R.id.errorMessage));
    }

    @Test
    public void theDirectionActionOpensTheRoute() {
        DetailActivity detail = detail("cafe-01", KOSHYS);
        // clickMenuItem returns true only when the activity handled the item; the started intent
        // must carry both positions and the searched place under the keys RouteActivity reads.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_direction));
        Intent route = shadowOf(detail).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(KOSHYS.latitude, ((LatLng) route.getParcelableExtra(RouteActivity.KEY_PLACE_LOCATION)).latitude, 1e-9);
        assertEquals(LAT, ((LatLng) route.getParcelableExtra(RouteActivity.KEY_CURRENT_LOCATION)).latitude, 1e-9);
        assertEquals("Koshy's Cafe", ((PlaceDetails) route.getParcelableExtra("searched_location_details")).getName());
    }
}
