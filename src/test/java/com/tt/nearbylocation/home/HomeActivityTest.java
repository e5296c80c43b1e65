/*
 * Exercises HomeActivity under Robolectric: the category grid and drawer, the location lookup
 * through FusedLocationApiService, opening ListingActivity from a category, and the permission and
 * location-settings dialogs. setUpLocation runs before every test and turns the GPS provider on,
 * so a test that needs it off must switch it off itself. homeWithLocation is the shared happy
 * path. It grants the permission and simulates a fix before the activity is built. It then runs
 * the recorded service by hand and waits for the answer, and tests reuse its controller to rotate
 * the screen or read the location label.
 */
package com.tt.nearbylocation.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.nearbylocation.PhoneRun;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.Constants;
import com.tt.nearbylocation.map.FusedLocationApiService;
import com.tt.nearbylocation.search.ListingActivity;
import com.tt.nearbylocation.search.PlaceDetails;

import host.Phone;
import host.PhoneGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeActivityTest extends PhoneRun {
    private static final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * The inherited context is cast to Application so that shadowOf returns the application
     * shadow, which records granted permissions and started and stopped services.
     */
    private final Application phone = (Application) context;
    /**
     * Taken from the application in setUpLocation; tests switch its GPS provider and simulate
     * fixes through its shadow.
     */
    private LocationManager locationManager;

    @Before
    public void setUpLocation() {
        locationManager = (LocationManager) phone.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Cast to the support AlertDialog so tests can reach its buttons and message; callers assume
     * the activity's latest dialog has that type.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Home with the permission granted, a fix on the phone and the service run as the phone runs it. */
    private ActivityController<HomeActivity> homeWithLocation() throws Exception {
        // Permission and fix are in place before setup(), so the activity's create, start and
        // resume already see them.
        shadowOf(phone).grantPermissions(PERMISSION);
        shadowOf(locationManager).simulateLocation(location(LAT, LNG));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Zero-length idle runs the main-looper work that is due now, after which a service start
        // is expected.
        Phone.idle(Duration.ZERO);
        Intent started = shadowOf(phone).getNextStartedService();
        assertEquals(FusedLocationApiService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the startService intent, so the service is built from that same
        // intent and its start command is run with flags 0 and start id 1.
        ServiceController<FusedLocationApiService> service =
                Robolectric.buildService(FusedLocationApiService.class, started).create().startCommand(0, 1);
        final HomeActivity home = controller.get();
        // The progress bar going GONE marks that the location answer reached the activity; the
        // stop request is checked only after that.
        waitFor(() -> home.findViewById(R.id.smoothProgressBar).getVisibility() == View.GONE);
        assertEquals(FusedLocationApiService.class.getName(), shadowOf(phone).getNextStoppedService().getComponent().getClassName());
        // The recorded stop does not tear the service down, so the test destroys it explicitly.
        service.destroy();
        return controller;
    }

    @Test
    public void homeShowsTheCategoriesInTheGridAndTheDrawer() {
        // Built without a permission or a fix; only the toolbar, grid and drawer are checked here.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = home.findViewById(R.id.myToolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("Nearby Location", home.getSupportActionBar().getTitle());

        GridView grid = home.findViewById(R.id.typeGrid);
        ListView drawer = home.findViewById(R.id.drawerList);
        // Grid and drawer each hold 21 entries, and the loop matches both, index by index, against
        // Constants.TypeArray.
        assertEquals(21, grid.getCount());
        assertEquals(21, drawer.getCount());
        for (int i = 0; i < 21; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(Constants.TypeArray[i], text(cell, R.id.typeLabel));
            // The icon view is read as text and only checked for being non-empty.
            assertFalse(text(cell, R.id.typeIcon).isEmpty());
            assertEquals(Constants.TypeArray[i], text(drawer.getAdapter().getView(i, null, drawer), R.id.typeLabel));
        }

        // The toolbar's home item is what opens the drawer.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        DrawerLayout drawerLayout = home.findViewById(R.id.drawerLayout);
        // Sixty 16 ms steps advance the clock by 960 ms, enough for the slide to finish before
        // isDrawerOpen is checked.
        for (int frame = 0; frame < 60; frame++) { // the display's frames slide the drawer in
            drawerLayout.computeScroll();
            Phone.idle(Duration.ofMillis(16));
        }
        assertTrue(drawerLayout.isDrawerOpen(drawer));
    }

    @Test
    public void findsTheUserLocationAndKeepsItOverARotation() throws Exception {
        // The geocoder answer is set before the activity is built, so the lookup returns this
        // label.
        PhoneGeocoder.setAddress("65 MG Road, Bengaluru");
        ActivityController<HomeActivity> controller = homeWithLocation();
        waitFor(() -> text(controller.get().getWindow().getDecorView(), R.id.locationLabel).equals("65 MG Road, Bengaluru"));

        // recreate() stands in for a rotation: the label must come back from saved state.
        HomeActivity rotated = controller.recreate().get();
        assertEquals("65 MG Road, Bengaluru", text(rotated.getWindow().getDecorView(), R.id.locationLabel));
        Phone.idle(Duration.ZERO);
        // No new service start after the rotation shows that the location was not looked up again.
        assertNull(shadowOf(phone).getNextStartedService());
    }

    @Test
    public void aGeocoderWithoutAnAddressLeavesTheLocationUnnamed() throws Exception {
        HomeActivity home = homeWithLocation().get();
        // With no geocoder address set, the label falls back to the activity's fixed
        // unnamed-location text.
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.locationLabel).equals("Unable to get location name"));
    }

    @Test
    public void aCategoryOpensItsListingOnlyOnceTheLocationIsKnown() throws Exception {
        // Without permission or fix, a category click only shows the no_location toast and asks
        // for the permission.
        HomeActivity withoutLocation = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = withoutLocation.findViewById(R.id.typeGrid);
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(withoutLocation.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
        // Robolectric issues requestPermissions as an activity start with this action; the null
        // that follows proves no listing was opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(withoutLocation).getNextStartedActivity().getAction());
        assertNull(shadowOf(withoutLocation).getNextStartedActivity());

        PhoneGeocoder.setAddress("65 MG Road, Bengaluru");
        HomeActivity home = homeWithLocation().get();
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.locationLabel).startsWith("65"));
        ListView drawer = home.findViewById(R.id.drawerList);
        // Index 20 is the last category; its type code joins two place types with %7C, the
        // URL-encoded pipe.
        drawer.getAdapter().getView(20, null, drawer).performClick();
        Intent listing = shadowOf(home).getNextStartedActivity();
        assertEquals(ListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("taxi_stand%7Ctrain_station", listing.getStringExtra(ListingActivity.KEY_TYPE));
        assertEquals("Transportations", listing.getStringExtra(ListingActivity.KEY_TYPE_NAME));
        assertEquals(LAT, ((Location) listing.getParcelableExtra(ListingActivity.KEY_LOCATION)).getLatitude(), 1e-9);
        // This extra is keyed by a literal string rather than a ListingActivity constant.
        PlaceDetails current = listing.getParcelableExtra("current_location_details");
        assertEquals("65 MG Road, Bengaluru", current.getName());
        assertEquals(LNG, current.getLatLng().longitude, 1e-9);
    }

    @Test
    public void aPermissionDeniedForGoodAsksForItInTheAppSettings() {
        // With the rationale flag set, the activity first shows an explanatory dialog, and its
        // positive button sends the request with code 501.
        shadowOf(phone.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(Duration.ZERO);
        assertEquals(501, shadowOf(home).getLastRequestedPermission().requestCode);

        // After a denial, a false rationale flag is how Android signals that the user will not be
        // asked again, so the mandatory-permission dialog must follow.
        shadowOf(phone.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, false);
        home.onRequestPermissionsResult(501, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog mandatory = latestDialog();
        assertEquals(home.getString(R.string.location_permission_mandatory_msg),
                ((TextView) mandatory.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens this app's details page in Settings through a package: URI.
        mandatory.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(Duration.ZERO);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.tt.nearbylocation", settings.getDataString());

        // The same dialog is still reachable after the positive click; its negative button
        // finishes the activity.
        mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle(Duration.ZERO);
        assertTrue(home.isFinishing());
    }

    @Test
    public void declinedLocationSettingsShowTheEnableDialog() {
        // Permission is granted but GPS is off, so the activity asks for location settings with
        // request code 502 instead of starting the service.
        shadowOf(phone).grantPermissions(PERMISSION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.idle(Duration.ZERO);
        ShadowActivity.IntentForResult resolution = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        assertEquals(502, resolution.requestCode);

        // A cancelled settings result shows the enable dialog and still starts no service.
        shadowOf(home).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
        AlertDialog enable = latestDialog();
        assertTrue(enable.isShowing());
        assertNull(shadowOf(phone).getNextStartedService());

        // The provider is turned back on before the positive click, so the activity finds location
        // enabled and starts the service.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        enable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(Duration.ZERO);
        assertEquals(FusedLocationApiService.class.getName(), shadowOf(phone).getNextStartedService().getComponent().getClassName());
    }
}
