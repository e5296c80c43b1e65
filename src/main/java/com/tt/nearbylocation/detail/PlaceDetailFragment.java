/*
 * Fetches and displays the details of one place. newInstance stores the place id and two
 * coordinates as fragment arguments, and onCreateView reads them back, binds and styles the views
 * and starts the first query. executeDetailQuery checks connectivity, shows the spinner and hands
 * the id and API key to JsonDetailDataParser, which reports back through dataReceived.
 * dataReceived then fills the scroll view or switches to the error view. The error view's
 * try-again button re-runs the same query.
 */
package com.tt.nearbylocation.detail;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.BaseActivity;
import com.tt.nearbylocation.common.Constants;
import com.tt.nearbylocation.common.FontCache;
import com.tt.nearbylocation.common.NegativeView;
import com.tt.nearbylocation.common.Utils;
import com.tt.nearbylocation.log.Dump;
import com.tt.nearbylocation.map.RouteActivity;
import com.tt.nearbylocation.search.PlaceDetails;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlaceDetailFragment extends Fragment implements IDetailDataListener {

    /**
     * Argument keys shared by newInstance and onCreateView; a value written under one key is read
     * back only under the same key.
     */
    public static String KEY_PLACE_ID = "placeid";
    private static String KEY_CURRENT_LOCATION = "currentLocation";
    private static String KEY_PLACE_LOCATION = "placeLocation";
    private RelativeLayout mainContainer;
    private TextView nameLabel,nameText,addressLabel,addressValue,distaneLabel,distanceValue,websiteLabel,websiteValue,
            phoneNumberLabel,phoneNumberValue,reviewLabel;
    private ScrollView detailLayout;
    private NegativeView errorView;
    private String placeId;
    private LatLng currentLocation,placeLocation;
    private ProgressBar waitCursor;
    private LinearLayout reviewListLayout;

    /**
     * Arguments set here are kept by the framework when the fragment is recreated, so onCreateView
     * can always read them again instead of relying on fields.
     */
    public static PlaceDetailFragment newInstance(String placeId,LatLng currentLocation,LatLng placeLocation) {
        PlaceDetailFragment f = new PlaceDetailFragment();

        Bundle b = new Bundle();
        b.putString(KEY_PLACE_ID, placeId);
        b.putParcelable(KEY_CURRENT_LOCATION, currentLocation);
        b.putParcelable(KEY_PLACE_LOCATION, placeLocation);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_fragment_layout, container, false);
        // Assumes the fragment was built through newInstance: without arguments getArguments()
        // returns null and these reads throw.
        placeId = getArguments().getString(KEY_PLACE_ID);
        currentLocation = getArguments().getParcelable(KEY_CURRENT_LOCATION);
        placeLocation = getArguments().getParcelable(KEY_PLACE_LOCATION);
        errorView = (NegativeView)view.findViewById(R.id.errorView);
        // Retrying re-runs the whole query, including the connectivity check, so the user can
        // recover after coming back online.
        errorView.setTryAgainClickListener(new NegativeView.TryAgainClickListener() {
            @Override
            public void tryAgainClicked() {
                executeDetailQuery();
            }
        });
        mainContainer = (RelativeLayout)view.findViewById(R.id.mainContainer);
        waitCursor = (ProgressBar)view.findViewById(R.id.waitCursor);
        detailLayout = (ScrollView)view.findViewById(R.id.detailLayout);
        nameLabel = (TextView)view.findViewById(R.id.nameLabel);
        // Labels use the medium weight and values the regular weight throughout, and the review
        // rows below follow the same rule.
        nameLabel.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_MEDIUM));
        nameText = (TextView)view.findViewById(R.id.nameText);
        nameText.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_MEDIUM));
        addressLabel = (TextView)view.findViewById(R.id.addressLabel);
        addressLabel.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_MEDIUM));
        addressValue = (TextView)view.findViewById(R.id.addressValue);
        addressValue.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_REGULAR));
        distaneLabel = (TextView)view.findViewById(R.id.distaneLabel);
        distaneLabel.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_MEDIUM));
        distanceValue = (TextView)view.findViewById(R.id.distanceValue);
        distanceValue.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_REGULAR));
        websiteLabel = (TextView)view.findViewById(R.id.websiteLabel);
        websiteLabel.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_MEDIUM));
        websiteValue = (TextView)view.findViewById(R.id.websiteValue);
        websiteValue.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_REGULAR));
        phoneNumberLabel = (TextView)view.findViewById(R.id.phoneNumberLabel);
        phoneNumberLabel.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_MEDIUM));
        phoneNumberValue = (TextView)view.findViewById(R.id.phoneNumberValue);
        phoneNumberValue.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_REGULAR));
        reviewLabel = (TextView)view.findViewById(R.id.reviewLabel);
        reviewLabel.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_MEDIUM));
        reviewListLayout = (LinearLayout)view.findViewById(R.id.reviewListLayout);
        // The query starts on every view creation, so recreating the view fetches the details
        // again.
        executeDetailQuery();
        return view;
    }

    /**
     * The resulting URL is only logged; the request itself is built by the parser from the same id
     * and key.
     */
    private String createDetailUrl(String placeId) {
        return "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId + "&key=" + Constants.GOOGLE_API_KEY;
    }

    /**
     * Offline, the error view replaces the content. Otherwise the detail pane is hidden and the
     * spinner shown until dataReceived swaps them.
     */
    private void executeDetailQuery() {
        if (!Utils.isNetworkAvailable(getActivity())) {
            showNoInternetConnection();
        } else {
            errorView.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            waitCursor.setVisibility(View.VISIBLE);
            String url = createDetailUrl(placeId);
            // the API key is left out of the log
            Dump.i("PlaceDetailFragment", "executeDetailQuery URL--> " + url.substring(0, url.indexOf("&key=")));
            // The search is "&key=", which createDetailUrl always appends, so indexOf never
            // returns -1 here.
            JsonDetailDataParser jsonDetailDataParser = new JsonDetailDataParser();
            // Passing this as the listener is what routes the result into dataReceived.
            jsonDetailDataParser.get(placeId, Constants.GOOGLE_API_KEY, this);
        }
    }

    @Override
    public void dataReceived(PlaceDetails placeDetails) {
        try {
            waitCursor.setVisibility(View.GONE);
            Dump.i("PlaceDetailFragment", "dataReceived-->" + placeDetails);
            // A null result means nothing usable came back and is shown as "no result", not as a
            // network error.
            if (placeDetails != null) {
                errorView.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.VISIBLE);
                nameText.setText(placeDetails.getName());
                // Each optional field follows the same pattern: a blank value hides both its label
                // and its value, so no empty row is left behind.
                if (!Utils.isNullOrWhiteSpace(placeDetails.getVicinity())) {
                    addressValue.setText(placeDetails.getVicinity());
                } else {
                    addressLabel.setVisibility(View.GONE);
                    addressValue.setVisibility(View.GONE);
                }
                try {
                    // distanceBetween writes the distance in metres into element 0, overwriting
                    // the initial 1. For example, 1534.7 m becomes 1.5347 km, which "#.##" formats
                    // as "1.53 KM". An even 2000 m shows as "2 KM" because "#" drops trailing
                    // zeros.
                    float[] distanceArray = {1};
                    Location.distanceBetween(currentLocation.latitude, currentLocation.longitude, placeLocation.latitude, placeLocation.longitude, distanceArray);
                    double distance = distanceArray[0] / 1000.0;
                    DecimalFormat df = new DecimalFormat("#.##");
                    distanceValue.setText(df.format(distance) + " KM");
                }catch(Exception e){
                    e.printStackTrace();
                }
                if (!Utils.isNullOrWhiteSpace(placeDetails.getWebsite())) {
                    websiteValue.setText(placeDetails.getWebsite());
                } else {
                    websiteLabel.setVisibility(View.GONE);
                    websiteValue.setVisibility(View.GONE);
                }
                if (!Utils.isNullOrWhiteSpace(placeDetails.getInternationalPhoneNumber())) {
                    phoneNumberValue.setText(placeDetails.getInternationalPhoneNumber());
                } else {
                    phoneNumberLabel.setVisibility(View.GONE);
                    phoneNumberValue.setVisibility(View.GONE);
                }
                // The label carries the count; three reviews give "Review (3)". The old rows are
                // removed first so a repeated callback does not duplicate them.
                if (placeDetails.getReviewList() != null && placeDetails.getReviewList().size() > 0) {
                    reviewLabel.setText("Review (" + placeDetails.getReviewList().size()+")");
                    reviewListLayout.removeAllViews();
                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    int length = placeDetails.getReviewList().size();
                    for (int i = 0; i < length; i++) {
                        PlaceDetails.Review review = placeDetails.getReviewList().get(i);
                        // The row is inflated without a parent, so the layout_ attributes on its
                        // root are not applied until addView gives it default parameters.
                        View reviewView = layoutInflater.inflate(R.layout.review_list_item_layout, null, false);
                        TextView userName = (TextView)reviewView.findViewById(R.id.userName);
                        userName.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_MEDIUM));
                        TextView timeText = (TextView)reviewView.findViewById(R.id.timeText);
                        timeText.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_REGULAR));
                        RatingBar ratingWidget = (RatingBar)reviewView.findViewById(R.id.ratingWidget);
                        TextView ratingValue = (TextView)reviewView.findViewById(R.id.ratingValue);
                        ratingValue.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_REGULAR));
                        TextView reviewText = (TextView)reviewView.findViewById(R.id.reviewText);
                        reviewText.setTypeface(FontCache.getTypeface(getActivity(),FontCache.ROBOTO_REGULAR));
                        userName.setText(review.getAuthorName());
                        // The review time is in seconds since the epoch; Date(long) takes
                        // milliseconds. The output uses the default locale and time zone, a
                        // 12-hour clock and an AM/PM marker.
                        Date date = new Date(review.getTime() * 1000L);
                        SimpleDateFormat output = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a");
                        timeText.setText(output.format(date));
                        // The same rating value drives both the star widget and the numeric text
                        // beside it.
                        ratingWidget.setRating(review.getRating());
                        ratingValue.setText(String.valueOf(review.getRating()));
                        if (!Utils.isNullOrWhiteSpace(review.getText())) {
                            // The text is trimmed so leading or trailing whitespace does not add
                            // blank space to the row.
                            reviewText.setText(review.getText().trim());
                        } else {
                            reviewText.setVisibility(View.GONE);
                        }
                        // Only the last row hides its divider line, so the list ends without a
                        // trailing separator.
                        if (i == (length - 1)) {
                            View line = reviewView.findViewById(R.id.line);
                            line.setVisibility(View.GONE);
                        }
                        reviewListLayout.addView(reviewView);
                    }
                } else {
                    // With no reviews, both the heading and the list container are hidden.
                    reviewLabel.setVisibility(View.GONE);
                    reviewListLayout.setVisibility(View.GONE);
                }
            } else {
                showNoResultFound();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This and showNoResultFound differ only in which mode the error view is put into. Both hide
     * the spinner and the whole content container.
     */
    private void showNoInternetConnection() {
        waitCursor.setVisibility(View.GONE);
        mainContainer.setVisibility(View.GONE);
        errorView.setNoInternetView();
        errorView.setVisibility(View.VISIBLE);
    }

    private void showNoResultFound(){
        waitCursor.setVisibility(View.GONE);
        mainContainer.setVisibility(View.GONE);
        errorView.setNoResultFoundView();
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Both coordinates are passed under RouteActivity's own extra keys. The cast requires the host
     * activity to be a BaseActivity, or it throws ClassCastException.
     */
    private void openRouteActivity(){
        Intent intent = new Intent(getActivity(), RouteActivity.class);
        intent.putExtra(RouteActivity.KEY_CURRENT_LOCATION, currentLocation);
        intent.putExtra(RouteActivity.KEY_PLACE_LOCATION, placeLocation);
        ((BaseActivity) getActivity()).startAnotherActivity(intent);
    }
}
