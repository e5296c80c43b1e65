package com.tt.nearbylocation.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.BaseActivity;
import com.tt.nearbylocation.common.FontCache;
import com.tt.nearbylocation.common.MenuListAdapter;
import com.tt.nearbylocation.common.Utils;
import com.tt.nearbylocation.map.FusedLocationApiService;
import com.tt.nearbylocation.search.ListingActivity;
import com.tt.nearbylocation.search.PlaceDetails;

/**
 * Home screen of App which show all the option (category) to user
 * and also find the location
 */
public class HomeActivity extends BaseActivity implements ITypeClickListener, DialogInterface.OnCancelListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // Reference of different view
    private ProgressBar smoothProgressBar;
    private GridView typeGrid;
    private TextView locationIcon;
    private TextView locationLabel;

    // variable to track GPS Dialog has shown or not
    private int gpsDialogCount = 0;
    // global variable to store user location
    private Location currentLocation;
    // Key to send location data in Bundle.
    private static final String CURRENT_LOCATION = "current_location";
    // Key to send location name in Bundle
    private static final String CURRENT_LOCATION_NAME = "current_location_name";

    /**
     * Registered in onCreate and unregistered in onDestroy; both steps must stay paired.
     */
    private LocationBroadcast locationBroadcastListener;
    private Toast toast;
    /**
     * Kept as fields so onResume and the show methods can check isShowing() before creating
     * another dialog.
     */
    private AlertDialog mDialogPermissionMandatory, mDialogRequestPermissionRationale, mDialogEnableLocation;
    /**
     * Stops startLocationService from starting the service twice. stopService() resets it so the
     * service can be started again later.
     */
    private boolean isServiceStarted = false;
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void setTAG() {
        TAG = "HomeActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "OnCreate called");
        // Show the toolbar
        createToolbar();
        // setting list adapter for the left side drawer
        setDrawerListAdapter();
        // set home activity layout
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because initLayout adds the view to the base class layout.
        View activityView = inflater.inflate(R.layout.home_activity_layout, null, false);
        // adding layout in base class layout
        initLayout(activityView);

        smoothProgressBar = (ProgressBar) findViewById(R.id.smoothProgressBar);
        typeGrid = (GridView) findViewById(R.id.typeGrid);
        locationIcon = (TextView) findViewById(R.id.locationIcon);
        locationIcon.setTypeface(FontCache.getTypeface(this, FontCache.NearByLocation));
        locationLabel = (TextView) findViewById(R.id.locationLabel);

        // Initialize the type grid adapter
        typeGrid.setAdapter(new TypeGridAdapter(this, this));

        // register to get location callback
        locationBroadcastListener = new LocationBroadcast();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with exactly this action reach LocationBroadcast. The sender must use
        // the same string.
        filter.addAction("com.tt.nearbylocation.locationUpdateAction");
        registerReceiver(locationBroadcastListener, filter);

        // Add the advertise unit and load the ad.
        AdView mAdView = (AdView) findViewById(R.id.addViewHome);
        loadAdvertise(mAdView);

        // get the current location value if exist
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_LOCATION)) {
            Log.d(TAG, "OnCreate savedInstanceState value is not null ->" + savedInstanceState);
            currentLocation = savedInstanceState.getParcelable(CURRENT_LOCATION);
            locationLabel.setText(savedInstanceState.getString(CURRENT_LOCATION_NAME));
        }
    }

    /**
     * Display the icon and menu button at Home screen
     */
    public void createToolbar() {
        toolbar = (Toolbar) findViewById(R.id.myToolbar);
        // display the toolbar
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        // Display the icon at actionBar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Set the menu button to open left side drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // set 10px elevation
        getSupportActionBar().setElevation(10.0f);
    }

    /**
     * Set the adapter in drawer list view
     */
    @Override
    protected void setDrawerListAdapter() {
        MenuListAdapter menuListAdapter = new MenuListAdapter(this, this);
        drawerList.setAdapter(menuListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called");
        /**
         * Only request permission again if the activity is not finishing
         * and current location not available
         */
        if (currentLocation == null && !isFinishing()) {
            if ((mDialogPermissionMandatory != null && mDialogPermissionMandatory.isShowing())
                    || (mDialogEnableLocation != null && mDialogEnableLocation.isShowing())) {
                Log.d(TAG, "OnResume called but requestLocationPermission skipped");
            } else {
                requestLocationPermission();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears isServiceStarted and stops the service before the receiver goes away.
        stopService();
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        unregisterReceiver(locationBroadcastListener);
        super.onDestroy();
    }

    @Override
    public void onTypeClicked(String type) {
        // close opening menu if open
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        // Get the type code
        String value = Utils.getTypeCode(type);
        // Without a location no listing can be opened. The previous toast is cancelled so repeated
        // taps don't queue toasts.
        if (currentLocation != null) {
            Intent intent = new Intent(this, ListingActivity.class);
            intent.putExtra(ListingActivity.KEY_TYPE, value);
            intent.putExtra(ListingActivity.KEY_LOCATION, currentLocation);
            intent.putExtra(ListingActivity.KEY_TYPE_NAME, type);
            // Create dummy object of place Details in order to pass current location details
            PlaceDetails currentPlaceDetails = new PlaceDetails();
            // The name comes from the label, which may still be empty or hold the "unable to get
            // location name" text if geocoding has not succeeded.
            currentPlaceDetails.setName(locationLabel.getText().toString());
            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            currentPlaceDetails.setLatLng(latLng);
            intent.putExtra("current_location_details", currentPlaceDetails);
            startAnotherActivity(intent);
        } else {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(this, getResources().getString(R.string.no_location), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Called when alert dialog is cancelled.
     *
     * @param dialog: a dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // check if a dialog is not already shown and gps is not enabled
        if (gpsDialogCount < 1 && !Utils.isGPSEnabled(this)) {
            Utils.buildAlertMessageNoGps(this,
                    getResources().getString(R.string.gps_msg), this);
        }
        gpsDialogCount++;
    }

    /**
     * Starts the service to get location from FusedLocationApiService if not already started
     */
    private void startLocationService() {
        Log.d(TAG, "startLocationService called with value of isServiceStarted -> " + isServiceStarted);
        // Repeated calls do nothing until stopService() clears the flag.
        if (!isServiceStarted) {
            Intent intent = new Intent(this, FusedLocationApiService.class);
            startService(intent);
            isServiceStarted = true;
        }
    }

    private void stopService() {
        Log.d(TAG, "stopService called");
        isServiceStarted = false;
        stopService(new Intent(this, FusedLocationApiService.class));
    }

    /**
     * Request Location Permission for Api 23 and Above
     */
    private void requestLocationPermission() {
        Log.d(TAG, "requestLocationPermission called");
        // Below API 23 the manifest permission is enough, so the flow goes straight to the
        // settings check.
        if (Utils.isVersionBelowM()) {
            //uses-permission is sufficient to run application
            showLocationDialog();
        } else {
            //uses-permission-sdk-m is not sufficient. Need to ask user to grant permission in run-time
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Log.d(TAG, "shouldShowRequestPermissionRationale called");
                    if (null != mDialogRequestPermissionRationale
                            && mDialogRequestPermissionRationale.isShowing()) {
                        Log.d(TAG, "RequestPermissionRationale dialog already showing");
                    } else {
                        // Built only when none is showing, so repeated onResume calls don't stack
                        // rationale dialogs. Because it can't be cancelled, the user must choose
                        // Allow or Exit App.
                        mDialogRequestPermissionRationale = new AlertDialog.Builder(this)
                                .setMessage("We need Location permission to auto-detect your current location.")
                                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Request code 501 must match the check in
                                        // onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 501);
                                    }
                                })
                                .setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (null != mDialogRequestPermissionRationale && mDialogRequestPermissionRationale.isShowing()) {
                                            mDialogRequestPermissionRationale.dismiss();
                                        }
                                        mDialogRequestPermissionRationale = null;
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        mDialogRequestPermissionRationale.show();
                    }
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            501);
                }
            } else {
                Log.d(TAG, "Location Permission granted finding location");
                showLocationDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant is not handled here. The following onResume runs requestLocationPermission,
        // which then finds the permission and calls showLocationDialog.
        if (requestCode == 501) {
            /*
            Permission denied and we can no longer ask for it,
            so show the dialog which will open the settings panel to enable permission
             */
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                mShowPermissionMandatoryDialog();
            }
        }
    }

    private void showLocationDialog() {
        Log.d(TAG, "showLocationDialog called");
        // A new client is built on each call. A freshly built client is not yet connected, so
        // connect() always runs here.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }

        LocationRequest mLocationRequestHighAccuracy = LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequestHighAccuracy);
        // Makes the resolution dialog show without a "never" choice.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    // On SUCCESS the client is disconnected here. On RESOLUTION_REQUIRED it stays
                    // connected until onActivityResult handles request 502. Other status codes
                    // only disconnect it.
                    case LocationSettingsStatusCodes.SUCCESS:
                        mGoogleApiClient.disconnect();
                        startLocationService();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(HomeActivity.this, 502);
                        } catch (IntentSender.SendIntentException e) {
                            // the resolution dialog could not be started
                        }
                        break;
                    default:
                        mGoogleApiClient.disconnect();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult called requestCode code: " + requestCode + " Result code: " + resultCode);
        // Disconnects the client that showLocationDialog left connected for the resolution. If the
        // user declines, the enable dialog offers another try or exit.
        if (requestCode == 502) {
            if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            if (resultCode == RESULT_OK) {
                startLocationService();
            } else {
                mShowLocationEnableDialog();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Bundle bundle) {
        //Must Implement
    }

    @Override
    public void onConnectionSuspended(int i) {
        //Must Implement
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        //Must Implement
    }

    /**
     * Permission is mandatory to show for a particular functionality
     * This Dialog will be shown only when user press Don't ask again on a previous dialog alert
     */
    private void mShowPermissionMandatoryDialog() {

        Log.d(TAG, "mShowPermissionMandatoryDialog called");
        // Unlike the other dialogs, an open one is dismissed and rebuilt, so the newest one is the
        // one stored in the field.
        if (null != mDialogPermissionMandatory && mDialogPermissionMandatory.isShowing()) {
            // dialog is already showing, dismiss it before showing again
            Log.d(TAG, "mShowPermissionMandatoryDialog already showing");
            mDialogPermissionMandatory.dismiss();
        }
        // Cannot be cancelled: the only ways out are the settings screen or exiting.
        mDialogPermissionMandatory = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.location_permission_mandatory_msg))
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mOpenPermissionSettingsScreen();
                    }
                })
                .setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mDialogPermissionMandatory && mDialogPermissionMandatory.isShowing()) {
                            mDialogPermissionMandatory.dismiss();
                        }
                        mDialogPermissionMandatory = null;
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        mDialogPermissionMandatory.show();
    }

    /**
     * Show dialog to enable location
     */
    private void mShowLocationEnableDialog() {

        Log.d(TAG, "mShowLocationEnableDialog called");
        // Not rebuilt while showing. Enable restarts the whole permission and settings flow.
        if (null != mDialogEnableLocation && mDialogEnableLocation.isShowing()) {
            Log.d(TAG, "mShowLocationEnableDialog already showing");
        } else {
            mDialogEnableLocation = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.gps_msg))
                    .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestLocationPermission();
                        }
                    })
                    .setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != mDialogEnableLocation && mDialogEnableLocation.isShowing()) {
                                mDialogEnableLocation.dismiss();
                            }
                            mDialogEnableLocation = null;
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create();
            mDialogEnableLocation.show();
        }
    }

    /**
     * Open Permission settings screen so that user can allow the permission manually
     */
    private void mOpenPermissionSettingsScreen() {
        Log.d(TAG, "mOpenPermissionSettingsScreen called");
        Intent settingIntent = new Intent();
        settingIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI opens this app's own details page, where the permission can be
        // switched on.
        settingIntent.setData(Uri.parse("package:" + getPackageName()));
        // Opened in its own task, with no history and no recents entry, so leaving settings
        // returns to this app.
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(settingIntent);
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in onCreate(Bundle) or
     * <code>onRestoreInstanceState(Bundle)</code> (the Bundle populated by
     * this method will be passed to both)
     *
     * @param outState: Bundle to store data
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState called currentLocation value is -> "+currentLocation);
        // Saved only when known. The label is saved with the location so the resolved name comes
        // back without geocoding again.
        if (null != currentLocation) {
            outState.putParcelable(CURRENT_LOCATION, currentLocation);
            outState.putString(CURRENT_LOCATION_NAME, locationLabel.getText().toString());
        }
    }

    /**
     * Handles the actions for callback of finding location
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                // what == 1 carries the "address" string, and the "error" value is replaced with a
                // readable message. Any other what clears the label.
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    if (locationAddress.equals("error")) {
                        locationAddress = getResources().getString(R.string.unable_to_get_location_name);
                    }
                    break;
                default:
                    locationAddress = null;
            }
            locationLabel.setText(locationAddress);
        }
    }

    /**
     * BroadCast receiver class to get the Location update
     */
    private class LocationBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (null != intent && null != intent.getExtras()) {
                // Any broadcast with extras overwrites currentLocation, even with null when
                // "location" is absent. A non-null location stops the service, starts geocoding
                // for the label and hides the progress bar.
                currentLocation = intent.getParcelableExtra("location");
                if (currentLocation != null) {
                    // stop the service here as we have got the current location
                    stopService();
                    LocationAddress.getAddressFromLocation(currentLocation.getLatitude(),
                            currentLocation.getLongitude(), HomeActivity.this, new GeocoderHandler());
                    smoothProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
