/*
 * Shows the user's position and a searched place as two markers on a map, with a custom info
 * window for each. newInstance stores both coordinates and their PlaceDetails as arguments, and
 * onCreateView reads them back. If Play services are available it wires up the map; if not, it
 * shows an error view. Camera and marker work waits for the map's loaded callback, which calls
 * loadMap. loadMap draws the markers and records each marker's PlaceDetails in placeDetailsMap,
 * which the info window adapter reads later.
 */
package com.tt.nearbylocation.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.BaseActivity;
import com.tt.nearbylocation.common.FontCache;
import com.tt.nearbylocation.common.NegativeView;
import com.tt.nearbylocation.common.Utils;
import com.tt.nearbylocation.search.PlaceDetails;

import java.util.HashMap;
import java.util.Map;

public class PlaceMapFragment extends Fragment {

    private static final String TAG = "MapFragment";
    private static String KEY_CURRENT_LOCATION = "currentLocation";
    private static String KEY_PLACE_LOCATION = "placeLocation";
    private LatLng currentLocation, placeLocation;
    private NegativeView errorView;
    private RelativeLayout mainLayout;
    private GoogleMap map;
    private Marker selectedMarker,myMarker;
    private PlaceDetails currentPlaceDetails,searchedPlaceDetails;
    /**
     * Maps each drawn marker to the details shown in its info window. It is filled in loadMap and
     * read in getInfoContents; a marker with no entry gets no custom contents.
     */
    private Map<Marker, PlaceDetails> placeDetailsMap = new HashMap<>();


    public static PlaceMapFragment newInstance(LatLng currentLocation, LatLng placeLocation,PlaceDetails currentPlaceDetails,PlaceDetails searchedPlaceDetails) {
        PlaceMapFragment f = new PlaceMapFragment();

        Bundle b = new Bundle();
        b.putParcelable(KEY_CURRENT_LOCATION, currentLocation);
        b.putParcelable(KEY_PLACE_LOCATION, placeLocation);
        // These literal keys must match the reads in onCreateView exactly. PlaceDetails travels as
        // a Parcelable here.
        b.putParcelable("current_location_details", currentPlaceDetails);
        b.putParcelable("searched_location_details", searchedPlaceDetails);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_fragment_layout, container, false);
        currentLocation = getArguments().getParcelable(KEY_CURRENT_LOCATION);
        placeLocation = getArguments().getParcelable(KEY_PLACE_LOCATION);
        currentPlaceDetails = getArguments().getParcelable("current_location_details");
        searchedPlaceDetails = getArguments().getParcelable("searched_location_details");
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        errorView = (NegativeView) view.findViewById(R.id.errorView);
        // Without Play services the map is never set up, and the error view takes its place.
        if (Utils.checkPlayServices((BaseActivity) getActivity())) {
            // Only this branch creates the map; all later map work depends on it.
            initLayout();
        } else {
            mainLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setNoGooglePlayServiceView();
        }
        return view;
    }

    private void initLayout() {
        // The map is looked up by id in the activity's framework fragment manager, not this
        // fragment's child manager. If no fragment with that id exists there, fm is null and
        // getMap() throws.
        final MapFragment fm = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map);
        map = fm.getMap();
        map.getUiSettings().setZoomControlsEnabled(true);
        // newLatLngBounds needs a map view that has been laid out, so all camera and marker work
        // is deferred until the map reports it has loaded.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                loadMap();
            }
        });
    }

    private void loadMap() {
        // Clearing first removes markers from any earlier load before new ones are drawn.
        map.clear();
        // The callback can arrive after the fragment is detached, when getActivity() is null; in
        // that case nothing is drawn.
        if(getActivity()!=null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (currentLocation != null) {
                // The user's marker is green and the place's marker is red. A null coordinate
                // skips both its marker and its contribution to the bounds.
                placeDetailsMap.put(drawMarker(currentLocation, true),currentPlaceDetails);
                builder.include(currentLocation);
            }
            if (placeLocation != null) {
                placeDetailsMap.put(drawMarker(placeLocation, false),searchedPlaceDetails);
                builder.include(placeLocation);
            }
            // build() throws IllegalStateException if no point was included, that is, when both
            // coordinates are null.
            LatLngBounds bounds = builder.build();
            // The padding is in pixels and keeps both markers inside the view's edges after
            // fitting.
            int padding = 90;
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            // The camera first animates to a tilted view facing east over the place (the user
            // without one). When that finishes it fits both markers with a 90 px margin.
            CameraPosition cp = new CameraPosition.Builder()
                    .bearing(90)
                    .tilt(90)
                    .target(placeLocation != null ? placeLocation : currentLocation)
                    .build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), new GoogleMap.CancelableCallback() {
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
            // Tapping the selected marker again hides its window and clears the selection;
            // returning true suppresses the map's default behaviour. Tapping any other marker
            // hides the previous window and shows the new one. Returning false there also lets the
            // default camera move happen. Trace: tap A shows A; tap A hides it; tap A, then B,
            // leaves B shown.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (selectedMarker != null) {
                        selectedMarker.hideInfoWindow();
                        if (selectedMarker.equals(marker)) {
                            selectedMarker = null;
                            return true;
                        }
                    }
                    selectedMarker = marker;
                    marker.showInfoWindow();
                    return false;

                }
            });
        }

    }

    /**
     * The colour flag is the only difference between the user's marker and the place's marker.
     */
    private Marker drawMarker(LatLng point,boolean isMyLocation) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
        if(isMyLocation) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        }else{
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        }
        return map.addMarker(markerOptions);
    }

    /**
     * Keeps at most one user marker by removing the previous one before adding the replacement and
     * remembering it in myMarker.
     */
    private Marker drawMyMarker(LatLng point) {
        if(myMarker!=null){
            myMarker.remove();
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        myMarker = map.addMarker(markerOptions);
        return myMarker;
    }

    /**
     * getInfoWindow returns null, so the map keeps its default window frame and asks
     * getInfoContents for the inner view.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Holds the most recently inflated contents view; each call inflates a fresh one.
         */
        private View view;

        public CustomInfoWindowAdapter() {
        }

        @Override
        public View getInfoContents(Marker marker) {
            PlaceDetails placeDetails = placeDetailsMap.get(marker);
            // Custom contents are built only for a non-blank name that differs from both
            // placeholder strings. Any other case returns null, leaving the map's default
            // contents.
            if (placeDetails != null && !Utils.isNullOrWhiteSpace(placeDetails.getName()) && !placeDetails.getName().equals(getResources().getString(R.string.unable_to_get_location_name)) && !placeDetails.getName().equals(getResources().getString(R.string.please_wait_finding_location))) {
                this.view = getActivity().getLayoutInflater().inflate(R.layout.infowindow_item_layout, null);
                ImageView iconImage = (ImageView) this.view.findViewById(R.id.iconImage);
                TextView titleLabel = (TextView) this.view.findViewById(R.id.titleLabel);
                titleLabel.setTypeface(FontCache.getTypeface(getActivity(), FontCache.ROBOTO_MEDIUM));
                TextView addressLabel = (TextView) this.view.findViewById(R.id.addressLabel);
                addressLabel.setTypeface(FontCache.getTypeface(getActivity(), FontCache.ROBOTO_REGULAR));
                // A blank icon URL falls back to the bundled my_location drawable; otherwise the
                // shared image loader fills the view.
                if (Utils.isNullOrWhiteSpace(placeDetails.getIcon())) {
                    iconImage.setImageResource(R.drawable.my_location);
                } else {
                    Utils.getImageLoader(getActivity()).displayImage(placeDetails.getIcon(), iconImage, Utils.getImageOptions());
                }
                titleLabel.setText(placeDetails.getName());
                // A blank vicinity hides the address line instead of leaving it empty.
                if (!Utils.isNullOrWhiteSpace(placeDetails.getVicinity())) {
                    addressLabel.setText(placeDetails.getVicinity());
                } else {
                    addressLabel.setVisibility(View.GONE);
                }
                return this.view;
            }
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }
}
