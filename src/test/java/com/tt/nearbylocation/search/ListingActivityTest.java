/*
 * Tests ListingActivity, opened with the extras HomeActivity sends, against the local Places
 * server. It covers distance order and the next page, the error and retry views, switching
 * category from the drawer, and the over-quota retries, and it checks PlaceListAdapter on a bare
 * RecyclerView. places() reads the PlaceListViewAdapter through its HeaderViewListAdapter wrapper.
 * Before that wrapper exists it returns an empty list, so waitFor conditions can poll from the
 * first moment.
 */
package com.tt.nearbylocation.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.tt.nearbylocation.PhoneRun;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.Constants;
import com.tt.nearbylocation.common.Utils;
import com.tt.nearbylocation.detail.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class ListingActivityTest extends PhoneRun {

    private ListingActivity listing(String label) {
        PlaceDetails me = new PlaceDetails();
        me.setName("65 MG Road, Bengaluru");
        me.setLatLng(new LatLng(LAT, LNG));
        Intent intent = new Intent(context, ListingActivity.class)
                .putExtra(ListingActivity.KEY_TYPE, Utils.getTypeCode(label))
                .putExtra(ListingActivity.KEY_TYPE_NAME, label)
                .putExtra(ListingActivity.KEY_LOCATION, location(LAT, LNG))
                .putExtra("current_location_details", me);
        // visible() attaches the activity to a window, which setSelection and the list's scrolling
        // need.
        return Robolectric.buildActivity(ListingActivity.class, intent).setup().visible().get();
    }

    private static List<PlaceDetails> places(ListingActivity listing) {
        ListView list = listing.findViewById(R.id.placeListView);
        // The wrapper appears only once a header or footer is added; until then the list counts as
        // empty.
        if (!(list.getAdapter() instanceof HeaderViewListAdapter)) {
            return new ArrayList<PlaceDetails>();
        }
        return ((PlaceListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getPlaceDetailsList();
    }

    @Test
    public void listsTheNearestPlacesOfTheTypeAndAppendsTheNextPageAtTheEnd() throws Exception {
        ListingActivity listing = listing("Atm");
        assertEquals("Atm", listing.getSupportActionBar().getTitle());
        waitFor(() -> places(listing).size() == 20);
        // previous starts at 0 and each distance must be at least the one before, so 120 m
        // followed by 340 m passes, while any nearer place after a farther one fails.
        float previous = 0;
        for (PlaceDetails place : places(listing)) {
            float[] distance = new float[1];
            Location.distanceBetween(LAT, LNG, place.getLatLng().latitude, place.getLatLng().longitude, distance);
            assertTrue(distance[0] >= previous);
            previous = distance[0];
        }
        ListView list = listing.findViewById(R.id.placeListView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("State Bank ATM, MG Road", ((TextView) row.findViewById(R.id.titleLabel)).getText().toString());
        assertEquals("10 MG Road", ((TextView) row.findViewById(R.id.addressLabel)).getText().toString());
        ImageView rowIcon = row.findViewById(R.id.iconImage);
        // The row starts with the photo_default placeholder, and the wait ends when a loaded image
        // replaces it.
        waitFor(() -> shadowOf(rowIcon.getDrawable()).getCreatedFromResId() != R.drawable.photo_default);

        // Selecting position 20, past the 20 loaded rows, must fetch the next page and append it,
        // giving 25 places. A first visible position above 0 shows the list was not reset to the
        // top.
        list.setSelection(20);
        waitFor(() -> places(listing).size() == 25);
        assertEquals("State Bank ATM, Wood Street", places(listing).get(24).getName());
        assertTrue(list.getFirstVisiblePosition() > 0);

        // A click on row 0's container opens DetailActivity with that place's id and location.
        row.findViewById(R.id.mainContainer).performClick();
        Intent detail = shadowOf(listing).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("atm-01", detail.getStringExtra(DetailActivity.KEY_PLACE_ID));
        assertNotNull(detail.getParcelableExtra(DetailActivity.KEY_PLACE_LOCATION));
    }

    @Test
    public void noNetworkShowsTheNoInternetViewAndTryAgainLoads() throws Exception {
        // With the network off from the start, the no-internet view shows; after switching it on,
        // Try again loads three places and the error view clears.
        setNetwork(false);
        ListingActivity listing = listing("Cafe");
        assertEquals(listing.getString(R.string.no_internet_found), errorShown(listing));
        setNetwork(true);
        listing.findViewById(R.id.tryAgainButton).performClick();
        waitFor(() -> places(listing).size() == 3);
        assertEquals(null, errorShown(listing));
    }

    @Test
    public void aTypeWithoutPlacesShowsTheNoResultView() throws Exception {
        ListingActivity listing = listing("Spa");
        waitFor(() -> listing.getString(R.string.no_result_found).equals(errorShown(listing)));
    }

    @Test
    public void aCategoryFromTheDrawerReplacesTheListAndDropsTheOldTypesLateAnswer() throws Exception {
        ListingActivity listing = listing("Atm");
        waitFor(() -> places(listing).size() == 20);
        ListView drawer = listing.findViewById(R.id.drawerList);
        // The drawer index is looked up from TypeArray, so the test follows the array's order.
        drawer.getAdapter().getView(Arrays.asList(Constants.TypeArray).indexOf("Cafe"), null, drawer).performClick();
        assertEquals("Cafe", listing.getSupportActionBar().getTitle());
        waitFor(() -> places(listing).size() == 3);

        // A late answer tagged with the old type is delivered by hand after the switch and must be
        // ignored, leaving the three new results unchanged.
        listing.dataReceivedForSearch(new ArrayList<PlaceDetails>(Arrays.asList(new PlaceDetails())), "atm", null);
        assertEquals(3, places(listing).size());
        assertEquals("Koshy's Cafe", places(listing).get(0).getName());
    }

    @Test
    public void transportationsListsTaxiStandsAndTrainStations() throws Exception {
        ListingActivity listing = listing("Transportations");
        // This category's combined type code returns taxi stands and train stations together, four
        // places in all.
        waitFor(() -> places(listing).size() == 4);
        assertEquals("MG Road Taxi Stand", places(listing).get(0).getName());
        assertEquals("KSR Bengaluru City Junction", places(listing).get(3).getName());
    }

    @Test
    public void overQueryLimitIsRetriedTwiceThenShowsNoResultAndKeepsTheKey() throws Exception {
        // A quota of 0 makes the server refuse every request. The static key is swapped for a
        // marker value so requestCount counts only this test's calls, and the finally block
        // restores it.
        server.quota = 0;
        String key = Constants.GOOGLE_API_KEY;
        Constants.GOOGLE_API_KEY = "the-apps-own-key";
        try {
            ListingActivity listing = listing("Atm");
            // Three requests are the first call plus two retries.
            waitFor(() -> server.requestCount("the-apps-own-key") == 3);
            waitFor(() -> listing.getString(R.string.no_result_found).equals(errorShown(listing)));
            // The 200 ms sleep and the looper flush let any further retry surface; the count must
            // stay at 3, and the key must stay unchanged.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, server.requestCount("the-apps-own-key"));
            assertEquals("the-apps-own-key", Constants.GOOGLE_API_KEY);
        } finally {
            Constants.GOOGLE_API_KEY = key;
        }
    }

    @Test
    public void placeListAdapterBindsIconNameAndVicinity() throws Exception {
        PlaceDetails place = new PlaceDetails();
        place.setName("Koshy's Cafe");
        place.setVicinity("39 St Marks Road");
        place.setIcon(server.url() + "/icons/cafe.png");
        RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // The first item is an empty PlaceDetails, so the adapter must bind null fields without
        // failing.
        recycler.setAdapter(new PlaceListAdapter(context, Arrays.asList(new PlaceDetails(), place)));
        // Measuring and laying out at 480×800 by hand makes the RecyclerView create and bind rows
        // without a window; two children mean both items were bound.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);

        assertEquals(2, recycler.getChildCount());
        View row = recycler.getChildAt(1);
        assertEquals("Koshy's Cafe", ((TextView) row.findViewById(R.id.titleLabel)).getText().toString());
        assertEquals("39 St Marks Road", ((TextView) row.findViewById(R.id.addressLabel)).getText().toString());
        ImageView icon = row.findViewById(R.id.iconImage);
        // The icon URL points at the test server, and the wait ends when the placeholder is
        // replaced.
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.photo_default);
    }
}
