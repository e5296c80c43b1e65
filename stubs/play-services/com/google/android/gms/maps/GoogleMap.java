/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing: it keeps its markers, polylines, camera and listeners, reports itself
 * loaded once its view is up, finishes camera animations at once and shows a marker's info window
 * in its view through the app's InfoWindowAdapter.
 */
public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    public CameraUpdate camera;
    final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private boolean loaded;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded) {
            onLoaded();
        }
    }

    void onLoaded() {
        loaded = true;
        if (onMapLoadedCallback != null) {
            OnMapLoadedCallback callback = onMapLoadedCallback;
            onMapLoadedCallback = null;
            callback.onMapLoaded();
        }
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        hideInfoWindow(infoWindowMarker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * onFinish runs at once, before returning, and a null callback throws; the real map takes null
     * and calls onFinish after animating.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        callback.onFinish();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * A user's tap on a marker: the listener first, then, unless it took the tap, the info window.
     */
    public void clickMarker(Marker marker) {
        // A declined tap only opens the window; the real map also centres the camera on the
        // marker.
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public void showInfoWindow(Marker marker) {
        view.removeAllViews();
        infoWindowMarker = marker;
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        // With no adapter, or null from both methods, nothing shows; the real map draws its
        // default title-and-snippet window.
        if (window != null) {
            view.addView(window);
        }
    }

    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            view.removeAllViews();
            infoWindowMarker = null;
        }
    }
}
