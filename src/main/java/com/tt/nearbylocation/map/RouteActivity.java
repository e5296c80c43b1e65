/*
 * Shows the route between the user's location and a chosen place on a Google map. onCreate reads
 * both points and their PlaceDetails from the launching intent, checks for Play services and
 * starts a directions request, with this activity as the listener. The answer may come before or
 * after the map finishes loading, so the polylines are kept and drawn by whichever of the two
 * events happens second. loadMap draws the lines and two markers, fits the camera to both points
 * and installs an info window adapter that shows each marker's PlaceDetails.
 */
package com.tt.nearbylocation.map;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.BaseActivity;
import com.tt.nearbylocation.common.Constants;
import com.tt.nearbylocation.common.FontCache;
import com.tt.nearbylocation.common.NegativeView;
import com.tt.nearbylocation.common.Utils;
import com.tt.nearbylocation.log.Dump;
import com.tt.nearbylocation.search.PlaceDetails;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteActivity extends BaseActivity implements
		MapDirectionsDataListener {

	/**
	 * Intent extra keys for the two LatLng points. The two PlaceDetails extras use the literal
	 * keys read in onCreate.
	 */
	public static String KEY_PLACE_LOCATION = "placeLocation";
	public static String KEY_CURRENT_LOCATION = "currentLocation";
	private LatLng placeLocation;
	private LatLng currentLocation;
	private GoogleMap map;
	private RelativeLayout mainLayout;
	private NegativeView errorView;
	private List<PolylineOptions> mapData;
	/**
	 * isToLoadMap marks data that arrived before the map loaded; isMapLoaded marks the reverse.
	 * Together they make the second event draw.
	 */
	private boolean isToLoadMap;
	private boolean isMapLoaded;
	/**
	 * Maps each marker drawn by loadMap to its PlaceDetails for the info window. A value is null
	 * if the intent carried no details.
	 */
	private Map<Marker, PlaceDetails> placeDetailsMap = new HashMap<Marker, PlaceDetails>();
	private Marker selectedMarker;
	private PlaceDetails currentPlaceDetails;
	private PlaceDetails searchedPlaceDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View activityView = inflater.inflate(R.layout.route_activity_layout,
				null, false);
		initLayout(activityView);
		createToolbar();
		currentLocation = getIntent().getParcelableExtra(
				KEY_CURRENT_LOCATION);
		placeLocation = getIntent().getParcelableExtra(
				KEY_PLACE_LOCATION);
		currentPlaceDetails = getIntent().getParcelableExtra(
				"current_location_details");
		searchedPlaceDetails = getIntent().getParcelableExtra(
				"searched_location_details");
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		errorView = (NegativeView) findViewById(R.id.errorView);
		// Without Play services, the map is never set up and no request is sent; only the error
		// view shows.
		if (!Utils.checkPlayServices(this)) {
			mainLayout.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			errorView.setNoGooglePlayServiceView();
		} else {
			MapFragment fm = (MapFragment) getFragmentManager()
					.findFragmentById(R.id.map);
			map = fm.getMap();
			map.getUiSettings().setZoomControlsEnabled(true);
			map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {

					isMapLoaded = true;
					// Draws data that arrived while the map was still loading.
					if (isToLoadMap && mapData != null) {
						loadMap(mapData);
					}

				}
			});
			AdView mAdView = (AdView) findViewById(R.id.addViewRoute);
			loadAdvertise(mAdView);
			// Both currentLocation and placeLocation must be non-null here, since the query reads
			// their coordinates.
			executeDirectionApiQuery();
		}

	}

	@Override
	public void setTAG() {
		this.TAG = "RouteActivity";

	}

	public void createToolbar() {
		toolbar = (Toolbar) findViewById(R.id.myToolbar);
		toolbar.setVisibility(View.VISIBLE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Hides the drawer indicator and locks the inherited drawer closed, so the toolbar shows
		// an up arrow instead.
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerToggle.setDrawerIndicatorEnabled(false);

	}

	private void loadMap(List<PolylineOptions> optionsList) {
		// clear() removes earlier lines and markers, so a second call redraws rather than
		// duplicates.
		map.clear();
		for (PolylineOptions polylineOptions : optionsList) {
			map.addPolyline(polylineOptions);
		}

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// At least one point must be present, because building empty LatLngBounds throws.
		if (currentLocation != null) {
			placeDetailsMap.put(drawMarker(currentLocation, true),
					currentPlaceDetails);
			builder.include(currentLocation);
		}

		if (placeLocation != null) {
			placeDetailsMap.put(drawMarker(placeLocation, false),
					searchedPlaceDetails);
			builder.include(placeLocation);
		}

		LatLngBounds bounds = builder.build();
		int padding = 150; // offset from edges of the map in pixels
		final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
				padding);

		// The camera first swings to the place with bearing 90 and tilt 90. When that finishes, it
		// fits both points with 150 px padding. If the first animation is cancelled, onCancel does
		// nothing and the fit never happens.
		CameraPosition cp = new CameraPosition.Builder().bearing(90).tilt(90)
				.target(placeLocation).build();
		map.animateCamera(
				CameraUpdateFactory.newCameraPosition(cp),
				new GoogleMap.CancelableCallback() {

					@Override
					public void onFinish() {
						map.moveCamera(cu);
						map.animateCamera(cu);
					}

					@Override
					public void onCancel() {

					}
				});

		map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker clickedmarker) {
				// Tapping the open marker again hides its window and returns true, consuming the
				// tap so the window is not reopened. Tapping another marker swaps the windows and
				// returns false, leaving the map's default handling in place.
				if (selectedMarker != null) {
					selectedMarker.hideInfoWindow();
					if (selectedMarker.equals(clickedmarker)) {
						selectedMarker = null;
						return true;
					}
				}
				selectedMarker = clickedmarker;
				clickedmarker.showInfoWindow();
				return false;
			}
		});

	}

	private Marker drawMarker(LatLng point, boolean isMyMarker) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(point);
		if (isMyMarker) {
			// Green marks the user, red the place.
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
		} else {
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		}
		// The returned Marker is the key stored in placeDetailsMap.
		return map.addMarker(markerOptions);
	}

	@Override
	public void dataReceivedDirections(final List<PolylineOptions> mapDataReceived) {
		// Work is posted to the UI thread because the views and the map must be touched there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Dump.i(TAG, "dataReceived -->" + mapDataReceived);
				try {
					dismissDialog();
					if (!isFinishing()) {
						// A null list means no route, which shows the no-result view. isFinishing
						// keeps views of a closing activity untouched.
						if (mapDataReceived != null) {
							mainLayout.setVisibility(View.VISIBLE);
							mapData = mapDataReceived;
							if (isMapLoaded) {
								loadMap(mapDataReceived);
							} else {
								isToLoadMap = true;
							}
						} else {
							showNoResultFound();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * getInfoWindow returns null, so the map keeps its default frame and only the inner contents
	 * come from getInfoContents.
	 */
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private View view;

		public CustomInfoWindowAdapter() {

		}

		@Override
		public View getInfoContents(Marker marker) {
			PlaceDetails placeDetails = placeDetailsMap.get(marker);
			// A custom view is built only for a real name that matches neither placeholder string.
			// Otherwise null lets the map use its default contents.
			if (placeDetails != null
					&& !Utils.isNullOrWhiteSpace(placeDetails.getName())
					&& !placeDetails.getName()
							.equals(getResources()
									.getString(
											R.string.unable_to_get_location_name))
					&& !placeDetails.getName()
							.equals(getResources()
									.getString(
											R.string.please_wait_finding_location))) {
				view = getLayoutInflater().inflate(R.layout.infowindow_item_layout, null);

				ImageView iconImage = (ImageView) view.findViewById(R.id.iconImage);
				TextView titleLabel = (TextView) view.findViewById(R.id.titleLabel);
				titleLabel.setTypeface(FontCache.getTypeface(
						RouteActivity.this, FontCache.ROBOTO_MEDIUM));
				TextView addressLabel = (TextView) view
						.findViewById(R.id.addressLabel);
				addressLabel.setTypeface(FontCache.getTypeface(
						RouteActivity.this, FontCache.ROBOTO_REGULAR));
				// With no icon URL, the local my_location drawable is shown; otherwise the image
				// loader fetches the URL.
				if (Utils.isNullOrWhiteSpace(placeDetails.getIcon())) {
					iconImage.setImageResource(R.drawable.my_location);
				} else {
					Utils.getImageLoader(RouteActivity.this).displayImage(
							placeDetails.getIcon(), iconImage,
							Utils.getImageOptions());
				}
				titleLabel.setText(placeDetails.getName());
				// Without a vicinity, the title is hidden and the name moves into the address
				// line, so it appears once.
				if (!Utils.isNullOrWhiteSpace(placeDetails.getVicinity())) {
					addressLabel.setText(placeDetails.getVicinity());
				} else {
					titleLabel.setVisibility(View.GONE);
					addressLabel.setText(placeDetails.getName());
				}
				return view;
			}
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}
	}

	private void executeDirectionApiQuery() {
		errorView.setVisibility(View.GONE);
		// The progress dialog opens before the network check. Offline it closes just below;
		// online, dataReceivedDirections closes it. Points go out as "lat,lng" strings, such as
		// "12.5,77.6".
		showProgressDialog();
		if (Utils.isNetworkAvailable(getApplicationContext())) {
			JsonDirectionsParser parser = new JsonDirectionsParser();
			parser.getMapData(currentLocation.latitude + ","
					+ currentLocation.longitude, placeLocation.latitude + ","
					+ placeLocation.longitude, Constants.GOOGLE_API_KEY, this);
		} else {
			dismissDialog();
			showNoInternetConnection();
		}
	}

	/**
	 * To get the direction api query based on given coordinates
	 */
	public String getDirectionsUrl() {
		// Each coordinate pair is URL-encoded, so the comma becomes %2C, as in origin=12.5%2C77.6.
		// Any exception, including a null location, yields null.
		String url = null;
		try {
			String str_origin = "origin="
					+ URLEncoder.encode(currentLocation.latitude + ","
							+ currentLocation.longitude, "UTF-8");
			String str_dest = "destination="
					+ URLEncoder.encode(placeLocation.latitude + ","
							+ placeLocation.longitude, "UTF-8");

			String apiKey = "key=" + Constants.GOOGLE_API_KEY;

			// Building the parameters to the web service
			String parameters = str_origin + "&" + str_dest + "&" + apiKey;

			// Output format
			String output = "json";

			// Building the url to the web service
			url = "https://maps.googleapis.com/maps/api/directions/" + output
					+ "?" + parameters;
			Dump.i(TAG, "get direction query " + url);
		} catch (Exception e) {
			e.printStackTrace();
			url = null;
		}
		return url;
	}

	/**
	 * Hides the map area and switches the error view to its no-internet state; showNoResultFound
	 * does the same for the no-result state.
	 */
	private void showNoInternetConnection() {
		dismissDialog();
		mainLayout.setVisibility(View.GONE);
		errorView.setNoInternetView();
		errorView.setVisibility(View.VISIBLE);
	}

	private void showNoResultFound() {
		dismissDialog();
		mainLayout.setVisibility(View.GONE);
		errorView.setNoResultFoundView();
		errorView.setVisibility(View.VISIBLE);

	}

}
