/*
 * ListView adapter for ListingActivity that draws each place as a row with icon, name and
 * vicinity, and opens DetailActivity when the row is tapped. It holds the same list object that
 * the activity appends later pages to and clears on a type change, so notifyDataSetChanged after
 * those changes is enough to redraw. Rows are recycled through a ViewHolder stored as the view
 * tag, and fonts are applied once when a row is inflated.
 */
package com.tt.nearbylocation.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.FontCache;
import com.tt.nearbylocation.common.Utils;
import com.tt.nearbylocation.detail.DetailActivity;

import java.util.ArrayList;
import java.util.List;

public class PlaceListViewAdapter extends BaseAdapter {

    private List<PlaceDetails> placeDetailsList = new ArrayList<PlaceDetails>();

    /**
     * Place details of the user's location, taken from the activity's intent and forwarded to
     * every detail screen.
     */
    private PlaceDetails currentPlaceDetails;

    private final LayoutInflater mLayoutInflater;
    private ListingActivity activity;

    public PlaceListViewAdapter(ListingActivity activity, List<PlaceDetails> placeDetailsList,
        PlaceDetails currentPlaceDetails) {
        this.activity = activity;
        this.placeDetailsList = placeDetailsList;
        this.currentPlaceDetails = currentPlaceDetails;
        mLayoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<PlaceDetails> getPlaceDetailsList() {
        return placeDetailsList;
    }

    public void setPlaceDetailsList(List<PlaceDetails> placeDetailsList) {
        this.placeDetailsList = placeDetailsList;
    }

    @Override
    public int getCount() {

        // A null list counts as empty.
        return placeDetailsList != null ? placeDetailsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Stored as the tag of each inflated row, so recycled rows skip the findViewById calls.
     */
    private static class ViewHolder {
        public RelativeLayout mainContainer;
        public ImageView iconImage;
        public TextView addressLabel;
        public TextView titleLabel;
        public TextView arrowIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final PlaceDetails placeDetails = placeDetailsList.get(position);

        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its fonts are
        // set once; reused rows keep theirs.
        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.place_item_layout, null);
            holder = new ViewHolder();
            holder.mainContainer = (RelativeLayout)convertView.findViewById(R.id.mainContainer);
            holder.iconImage = (ImageView)convertView.findViewById(R.id.iconImage);
            holder.titleLabel = (TextView)convertView.findViewById(R.id.titleLabel);
            holder.titleLabel.setTypeface(FontCache.getTypeface(activity, FontCache.ROBOTO_MEDIUM));
            holder.addressLabel = (TextView)convertView.findViewById(R.id.addressLabel);
            holder.addressLabel.setTypeface(FontCache.getTypeface(activity, FontCache.ROBOTO_REGULAR));

            holder.arrowIcon = (TextView)convertView.findViewById(R.id.arrowIcon);
            holder.arrowIcon.setTypeface(FontCache.getTypeface(activity, FontCache.NearByLocation));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Content and listener are set on every call, since a recycled row may have shown another
        // place.
        Utils.getImageLoader(activity).displayImage(placeDetails.getIcon(), holder.iconImage, Utils.getImageOptions());

        holder.titleLabel.setText(placeDetails.getName());
        holder.addressLabel.setText(placeDetails.getVicinity());
        // The listener captures this position's placeDetails, so a tap opens that place even after
        // the row is recycled.
        holder.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailActivity.class);
                // The user's location is sent as a LatLng built from the activity's Location,
                // alongside the place's position and id.
                intent.putExtra(DetailActivity.KEY_CURRENT_LOCATION, new LatLng(activity.getCurrentLocation()
                    .getLatitude(), activity.getCurrentLocation().getLongitude()));
                intent.putExtra(DetailActivity.KEY_PLACE_LOCATION, placeDetails.getLatLng());
                intent.putExtra(DetailActivity.KEY_PLACE_ID, placeDetails.getPlaceId());
                intent.putExtra("current_location_details", currentPlaceDetails);
                intent.putExtra("searched_location_details", placeDetails);
                activity.startAnotherActivity(intent);

            }
        });

        return convertView;
    }
}
