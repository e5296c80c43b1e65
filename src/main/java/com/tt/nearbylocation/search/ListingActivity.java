/*
 * Shows the nearby places of one type in a paged list, starting from the type, its display name
 * and the location passed in the launching intent. executeGetDataQuery starts either a first-page
 * search or a next-page search. The next-page search runs when the list is scrolled to its end and
 * a page token is held, and each search goes through a new JsonSearchDataParser that answers in
 * dataReceivedForSearch. The isLoading flag keeps one request in flight, and isLoadingFirstTime
 * tells the answer whether to reset the scroll position or show the no-results view. Picking a
 * type in the drawer clears the list and starts a new first-page search.
 */
package com.tt.nearbylocation.search;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.BaseActivity;
import com.tt.nearbylocation.common.Constants;
import com.tt.nearbylocation.common.MenuListAdapter;
import com.tt.nearbylocation.common.NegativeView;
import com.tt.nearbylocation.common.Utils;
import com.tt.nearbylocation.home.ITypeClickListener;
import com.tt.nearbylocation.log.Dump;

import java.util.List;

public class ListingActivity extends BaseActivity implements ISearchDataResultListener,
    AbsListView.OnScrollListener, ITypeClickListener {

    /**
     * Intent extra names read in onCreate; KEY_TYPE carries the type code and KEY_TYPE_NAME its
     * display name.
     */
    public static String KEY_LOCATION = "currentLocation";
    public static String KEY_TYPE = "type";
    public static String KEY_TYPE_NAME = "type_name";

    private Location currentLocation;
    private ProgressBar waitCursor;
    private NegativeView errorView;
    /**
     * Token for the next page, taken from the last non-null answer; while it is blank or null,
     * onScroll loads nothing more.
     */
    private String next_page_token;

    private ListView placeListView;
    private PlaceListViewAdapter listAdapter;

    private String type;
    /**
     * Holds only the most recent page; the adapter's list accumulates all pages.
     */
    private List<PlaceDetails> placeDetailsList;
    /**
     * True while the pending request is a first-page search; it decides the scroll reset and the
     * no-results view.
     */
    private boolean isLoadingFirstTime = true;

    private Toast toast;
    /**
     * Set when a request starts and cleared in the finally block of dataReceivedForSearch or on
     * the error paths, so scroll events cannot stack requests.
     */
    private boolean isLoading = false;
    private PlaceDetails currentPlaceDetail;
    private String typeValue;

    @Override
    public void setTAG() {
        TAG = "ListingActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createToolbar();
        setDrawerListAdapter();

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View activityView = layoutInflater.inflate(R.layout.listing_activity_layout, null, false);

        initLayout(activityView);

        placeListView = (ListView)findViewById(R.id.placeListView);
        placeListView.setOnScrollListener(this);
        // The footer holds the spinner shown while the next page loads; it counts in the
        // totalItemCount that onScroll checks.
        View footerView = layoutInflater.inflate(R.layout.footer_layout, null);
        waitCursor = (ProgressBar)footerView.findViewById(R.id.waitCursor);
        waitCursor.setVisibility(View.GONE);
        placeListView.addFooterView(footerView);

        errorView = (NegativeView)findViewById(R.id.errorView);
        errorView.setTryAgainClickListener(new NegativeView.TryAgainClickListener() {
            @Override
            public void tryAgainClicked() {
                // Try again always repeats the first-page search.
                executeGetDataQuery(false);
            }

        });

        type = getIntent().getStringExtra(KEY_TYPE);

        typeValue = getIntent().getStringExtra(KEY_TYPE_NAME);
        getSupportActionBar().setTitle(typeValue);

        currentLocation = getIntent().getParcelableExtra(KEY_LOCATION);

        // Passed to the list adapter and on to each detail screen.
        currentPlaceDetail = getIntent().getParcelableExtra("current_location_details");

        AdView mAdView = (AdView)findViewById(R.id.addViewListing);
        loadAdvertise(mAdView);

        executeGetDataQuery(false);

    }

    public void createToolbar() {
        toolbar = (Toolbar)findViewById(R.id.myToolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Shows the up arrow instead of the drawer icon.
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    @Override
    protected void setDrawerListAdapter() {
        MenuListAdapter menuListAdapter = new MenuListAdapter(this, this);
        drawerList.setAdapter(menuListAdapter);
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public List<PlaceDetails> getPlaceDetailsList() {
        return placeDetailsList;
    }

    /**
     * Builds the request URL only for the log line; the parser builds its own request. Example:
     * location 12.5,77.6, type cafe and no token give
     * location=12.5,77.6&types=cafe&rankby=distance&sensor=false&key= followed by the key. With a
     * token, only pagetoken and key follow.
     */
    private String createSearchUrl(Location location, String type, String nextPageToken) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://maps.googleapis.com/maps/api/place/search/json?");
        if (Utils.isNullOrWhiteSpace(nextPageToken)) {
            builder.append("location=");
            builder.append(location.getLatitude() + "," + location.getLongitude());
            builder.append("&types=");
            builder.append(type);
            builder.append("&rankby=distance");
            builder.append("&sensor=false&key=");
            builder.append(Constants.GOOGLE_API_KEY);
        } else {
            builder.append("pagetoken=");
            builder.append(nextPageToken);
            builder.append("&key=");
            builder.append(Constants.GOOGLE_API_KEY);
        }

        return builder.toString();
    }

    private void executeGetDataQuery(boolean isLoadMore) {
        errorView.setVisibility(View.GONE);
        // A call made while a request is pending does nothing beyond hiding the error view.
        if (!isLoading) {
            isLoading = true;
            if (!isLoadMore) {
                isLoadingFirstTime = true;
                // Offline on a first load shows the error view instead of sending a request, and
                // frees isLoading since no answer will arrive.
                if (!Utils.isNetworkAvailable(this)) {
                    isLoading = false;
                    showNoInternetConnection();
                } else {
                    showProgressDialog();
                    placeListView.setVisibility(View.GONE);
                    // A new search drops any token from the previous type so paging starts fresh.
                    next_page_token = null;
                    new JsonSearchDataParser().get(currentLocation.getLatitude() + "," + currentLocation.getLongitude(),
                        type, "distance", "false", Constants.GOOGLE_API_KEY, this);
                }
            } else {
                if (!Utils.isNetworkAvailable(this)) {
                    // The earlier toast is cancelled so repeated offline scrolls show one message;
                    // the next-page request is still sent.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(this, getResources().getString(R.string.no_internet_found),
                        Toast.LENGTH_SHORT);
                    toast.show();
                }
                isLoadingFirstTime = false;
                waitCursor.setVisibility(View.VISIBLE);
                placeListView.setVisibility(View.VISIBLE);

                String url = createSearchUrl(currentLocation, type, next_page_token);
                Dump.i(TAG, "executeGetDataQuery--> Load More : URL-->" + url);

                new JsonSearchDataParser().get(next_page_token, Constants.GOOGLE_API_KEY, type, this);
            }
        }

    }

    @Override
    public void dataReceivedForSearch(List<PlaceDetails> placeDetailsList, String type, String nextPageToken) {

        try {
            // Drops answers for a type other than the current one, such as a search still in
            // flight when another type was picked; the finally block still clears isLoading.
            if (!this.type.equals(type)) {
                return;
            }

            dismissDialog();
            waitCursor.setVisibility(View.GONE);
            Dump.i(TAG, "dataReceivedForSearch-->" + placeDetailsList + " Token-->" + nextPageToken);
            if (placeDetailsList != null) {
                placeListView.setVisibility(View.VISIBLE);

                // Only a new search goes back to the top; an appended page keeps the position.
                if (isLoadingFirstTime) {
                    placeListView.setSelectionAfterHeaderView();
                }
                next_page_token = nextPageToken;
                this.placeDetailsList = placeDetailsList;

                // The first answer's list becomes the adapter's list itself. Later pages, and
                // first pages after a type change, are appended to it, so that one list grows.
                if (listAdapter == null) {
                    listAdapter = new PlaceListViewAdapter(this, placeDetailsList, currentPlaceDetail);
                    placeListView.setAdapter(listAdapter);
                }

                else {
                    listAdapter.getPlaceDetailsList().addAll(placeDetailsList);

                }
                listAdapter.notifyDataSetChanged();

            } else if (isLoadingFirstTime) {
                // A null list on a later page changes nothing on screen; only a first search
                // switches to the no-results view.
                showNoResultFound();
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return, so the next scroll or search can
            // start.
            isLoading = false;
        }

    }

    private void showNoInternetConnection() {
        dismissDialog();
        isLoading = false;
        placeListView.setVisibility(View.GONE);
        errorView.setNoInternetView();
        errorView.setVisibility(View.VISIBLE);
    }

    private void showNoResultFound() {
        dismissDialog();
        isLoading = false;
        placeListView.setVisibility(View.GONE);
        errorView.setNoResultFoundView();
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more when the last visible row reaches the end. Example: first 5, visible 10 and
        // total 15 give 15 >= 15, and a request goes out if a token is held and nothing is
        // loading.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading
            && !Utils.isNullOrWhiteSpace(next_page_token)) {
            executeGetDataQuery(true);
        }

    }

    /**
     * Receives a display name, compares it with typeValue and maps it to a type code with
     * Utils.getTypeCode.
     */
    @Override
    public void onTypeClicked(String type) {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }

        // Choosing the type already shown does nothing.
        if (!typeValue.equals(type)) {
            typeValue = type;
            this.type = Utils.getTypeCode(type);

            getSupportActionBar().setTitle(typeValue);

            // Clearing empties the shared list in place, so the next first page is appended into
            // an empty list.
            if (listAdapter != null) {
                listAdapter.getPlaceDetailsList().clear();
                listAdapter.notifyDataSetChanged();
            }

            dismissDialog();
            waitCursor.setVisibility(View.GONE);
            // Freed here so the new search can start while an older one is pending; if that older
            // answer's type differs, the type check in dataReceivedForSearch drops it.
            isLoading = false;

            executeGetDataQuery(false);
        }

    }

}
