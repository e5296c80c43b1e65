/* Stand-in for Google Play services (not served here): only what NearbyLocation calls. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A framework Fragment whose view holds the map; the map counts as loaded once that view is up.
 */
public class MapFragment extends Fragment {
    private GoogleMap map;

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(new FrameLayout(getActivity()));
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final GoogleMap map = getMap();
        map.view.post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
        return map.view;
    }
}
