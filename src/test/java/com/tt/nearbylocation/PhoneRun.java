/*
 * Base for the Robolectric tests. Before each test it gets a PlacesServer from Phone.prepare,
 * resets PhoneGeocoder's address to null and turns the network on. After each test it stops the
 * server and clears the API host property, so the parsers fall back to their default host. Its
 * helpers build a GPS location, switch the network, read a view's text or the error being shown,
 * and wait for asynchronous work.
 */
package com.tt.nearbylocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tt.nearbylocation.common.Constants;

import host.Phone;
import host.PhoneClock;
import host.PhoneGeocoder;
import host.PlacesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/**
 * The phone every test runs on: Play services installed, the Places stand-in behind the API host
 * setting, the network up and a user standing at the centre of the stand-in's places.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneGeocoder.class, PhoneClock.class})
public abstract class PhoneRun {
    // The user's position: placeIntent puts it in every detail intent as the current location, and
    // tests compare marker and bounds coordinates against it.
    public static final double LAT = 12.9716, LNG = 77.5946;
    protected PlacesServer server;
    protected Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUpPhone() throws Exception {
        server = Phone.prepare();
        PhoneGeocoder.setAddress(null);
        setNetwork(true);
    }

    @After
    public void tearDownPhone() {
        server.stop();
        System.clearProperty(Constants.API_HOST_SETTING);
    }

    public static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time so the location carries a fix time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public void setNetwork(boolean on) {
        // Wifi is always cleared, so connectivity rests only on the mobile entry: connected when
        // on, absent when off.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the screen's error view, or null while it is hidden. */
    public static String errorShown(Activity activity) {
        View errorView = activity.findViewById(R.id.errorView);
        return errorView.getVisibility() == View.VISIBLE ? text(errorView, R.id.errorMessage) : null;
    }

    /** Lets the phone run, the main thread and the app's requests, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of a 10 ms sleep and a main looper idle, about 5 s in all; the
        // sleep gives the background requests time, and the idle runs the callbacks they post to
        // the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, because once i reaches 500 the loop condition stops
        // before testing the condition again.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the phone did not get there in 5 s");
        }
    }
}
