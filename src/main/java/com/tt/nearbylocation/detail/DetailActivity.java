/*
 * Shows one place in two swipeable tabs, a details page and a map page, and offers a menu action
 * that opens RouteActivity for directions. onCreate builds the toolbar, inflates the layout, links
 * the ViewPager to the SlidingTabLayout, and then reads the place id, both locations and two
 * PlaceDetails from the launching Intent. The inner ViewPagerAdapter hands those fields to the
 * fragments it creates, and openRouteActivity forwards the same locations and details to the route
 * screen.
 */
package com.tt.nearbylocation.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.LatLng;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.BaseActivity;
import com.tt.nearbylocation.common.NegativeView;
import com.tt.nearbylocation.common.SlidingTabLayout;
import com.tt.nearbylocation.map.RouteActivity;
import com.tt.nearbylocation.search.PlaceDetails;

public class DetailActivity extends BaseActivity {
    /**
     * Extra keys a caller must use for the place id and the two LatLng values; the two
     * PlaceDetails extras use literal keys instead.
     */
    public static String KEY_PLACE_ID = "placeid";
    public static String KEY_CURRENT_LOCATION = "currentLocation";
    public static String KEY_PLACE_LOCATION = "placeLocation";
    private LinearLayout mainContainer;
    private SlidingTabLayout tabs;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private PlaceDetails placeDetail;
    private String placeId;
    private LatLng currentLocation;
    private LatLng placeLocation;
    private NegativeView errorView;
    private PlaceDetails currentPlaceDetails;
    private PlaceDetails searchedPlaceDetails;

    @Override
    public void setTAG(){
        TAG = "DetailActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createToolbar runs before initLayout and relies on toolbar, drawerToggle and
        // drawerLayout, which are not declared in this class.
        createToolbar();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The findViewById calls below search the activity's view tree, so they find these views
        // only once initLayout has added this layout to it.
        View activityView = inflater.inflate(R.layout.detail_activity_layout, null, false);
        initLayout(activityView);

        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);

        // Initializing the ViewPager Object
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Initializing ViewPagerAdapter
        pagerAdapter = new ViewPagerAdapter();

        // Attaching the pagerAdapter to ViewPager
        viewPager.setAdapter(pagerAdapter);

        //------------ Init tab ----------
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);

        // Every tab gets the same indicator color, whatever its position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.ColorText);
            }
        });

        tabs.setViewPager(viewPager);

        errorView = (NegativeView) findViewById(R.id.errorView);
        // The adapter's getItem and openRouteActivity read these fields; a missing extra leaves
        // its field null.
        placeId = getIntent().getStringExtra(KEY_PLACE_ID);
        currentLocation = getIntent().getParcelableExtra(KEY_CURRENT_LOCATION);
        placeLocation = getIntent().getParcelableExtra(KEY_PLACE_LOCATION);
        // These literal keys must match the ones the caller used, and openRouteActivity writes
        // them under the same names for RouteActivity.
        currentPlaceDetails = getIntent().getParcelableExtra("current_location_details");
        searchedPlaceDetails = getIntent().getParcelableExtra("searched_location_details");
        AdView mAdView = (AdView) findViewById(R.id.addViewDetail);
        loadAdvertise(mAdView);
    }

    public void createToolbar(){
        toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        // The up arrow takes the place of the drawer icon, which is hidden below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // hide drawerToggle indicate
        drawerToggle.setDrawerIndicatorEnabled(false);
        // Locking the drawer closed stops it from opening by swipe on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail_ativity_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super runs first for every item; the method then reports every item as handled by
        // returning true, including items it does not recognize.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_direction) {
            //Go to RouteActivity
            openRouteActivity();
        }
        return true;
    }

    /**
     * Passes both locations and both PlaceDetails on as received, so a missing extra here reaches
     * RouteActivity as null.
     */
    private void openRouteActivity() {
        Intent intent = new Intent(this, RouteActivity.class);
        intent.putExtra(RouteActivity.KEY_CURRENT_LOCATION, currentLocation);
        intent.putExtra(RouteActivity.KEY_PLACE_LOCATION, placeLocation);
        intent.putExtra("current_location_details", currentPlaceDetails);
        intent.putExtra("searched_location_details", searchedPlaceDetails);
        startAnotherActivity(intent);
    }

    //-----------Class Adapter for tab fragment --------------
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Position 0 is the details tab and position 1 the map tab; getItem follows the same
         * order.
         */
        CharSequence Titles[] = {"Detail", "Map"}; // tab's titles
        final int PAGE_COUNT = Titles.length; // number of tabs

        // Passes the activity's fragment manager to the adapter
        public ViewPagerAdapter() {
            // Because the adapter is an inner class, getItem reads the activity's fields as they
            // are when a page is built.
            super(getSupportFragmentManager());
        }

        // return the number tab are required
        // depending upon the requirement
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        // Return the title of the tab depending upon the
        // position of the tab
        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        // Return the Fragment Item that has to be shown
        // on the basis of the position of the tab
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // so each page is normally built once per fragment manager; any other position returns
            // null.
            if (position == 0) {
                return PlaceDetailFragment.newInstance(placeId, currentLocation, placeLocation);
            } else if (position == 1) {
                return PlaceMapFragment.newInstance(currentLocation, placeLocation, currentPlaceDetails, searchedPlaceDetails);
            }
            return null;
        }

    }
}
