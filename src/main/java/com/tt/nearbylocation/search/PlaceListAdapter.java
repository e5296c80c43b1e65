/*
 * RecyclerView adapter that shows each PlaceDetails as a row with its icon, name and vicinity,
 * using place_item_layout views that ViewHolder finds once per row.
 */
package com.tt.nearbylocation.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlaceListAdapter extends RecyclerView.Adapter<PlaceListAdapter.ViewHolder> {

    private List<PlaceDetails> placeDetailsList = new ArrayList<PlaceDetails>();
    private Context mContext;

    public PlaceListAdapter(Context context, List<PlaceDetails> placeDetailsList) {
        this.mContext = context;
        // Keeps the caller's list itself, so the caller's changes show after a notify; a null list
        // yields zero items.
        this.placeDetailsList = placeDetailsList;
    }

    public List<PlaceDetails> getPlaceDetailsList() {
        return placeDetailsList;
    }

    /**
     * Replaces the list without notifying; the caller has to call notifyDataSetChanged afterwards.
     */
    public void setPlaceDetailsList(List<PlaceDetails> placeDetailsList) {
        this.placeDetailsList = placeDetailsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.place_item_layout, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final PlaceDetails placeDetails = placeDetailsList.get(position);
        // The icon is loaded from its URL by the shared image loader with the app's image options.
        Utils.getImageLoader(mContext)
            .displayImage(placeDetails.getIcon(), viewHolder.iconImage, Utils.getImageOptions());

        viewHolder.titleLabel.setText(placeDetails.getName());
        viewHolder.addressLabel.setText(placeDetails.getVicinity());

    }

    @Override
    public int getItemCount() {
        return placeDetailsList != null ? placeDetailsList.size() : 0;
    }

    /**
     * Looks up the three views once when a row is created, so binding only sets their content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iconImage;
        protected TextView titleLabel;
        protected TextView addressLabel;

        public ViewHolder(View view) {
            super(view);
            this.iconImage = (ImageView)view.findViewById(R.id.iconImage);
            this.titleLabel = (TextView)view.findViewById(R.id.titleLabel);
            this.addressLabel = (TextView)view.findViewById(R.id.addressLabel);
        }
    }
}
