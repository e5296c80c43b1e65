/*
 * Static helpers shared across the app's screens: lazily built image-loading objects, network and
 * GPS checks, dialogs that send the user to system settings, a Play Services check, and lookups
 * from a place-type label to an icon glyph and to a type code. The image loader and its display
 * options are each built on the first request and then reused by every later caller. The no-GPS
 * dialog is kept in a static field so that buildAlertMessageNoGps and dismissNoGpsDialog act on
 * the same dialog and a second one is not stacked over a visible one. getTypeIcon and getTypeCode
 * recognize the same set of labels.
 */
package com.tt.nearbylocation.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tt.nearbylocation.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Built once by getImageLoader and returned unchanged to every later caller.
     */
    private static ImageLoader imageLoader;
    /**
     * Built once by getImageOptions and shared by every image request that uses it.
     */
    private static DisplayImageOptions imageOptions;

    /**
     * Last no-GPS dialog created, kept so a visible one is not duplicated and so
     * dismissNoGpsDialog can close it.
     */
    private static AlertDialog alertNoGPS = null;

    public static ImageLoader getImageLoader(Context context) {
        // Only the first call configures the loader, so the context passed on later calls is
        // ignored.
        if (imageLoader == null) {
            //------ Cache and Limit file -------
            File cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
            // The disk cache lives in the app's own cache directory under
            // UniversalImageLoader/Cache, and LimitedAgeDiscCache treats files older than the
            // given age limit as expired.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .diskCache(new LimitedAgeDiscCache(cacheDir, 86400000L))
                    .build();
            // ImageLoader is a library singleton; init runs only here, and the null check above
            // limits it to one run.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
        return imageLoader;
    }

    public static DisplayImageOptions getImageOptions() {
        if (imageOptions == null) {
            // Images with an empty URI and images that fail to load both show photo_default;
            // loaded images are cached in memory and on disk.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.photo_default)
                    .showImageOnFail(R.drawable.photo_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return imageOptions;
    }

    /**
     * True if a mobile link is connected or still connecting, or if Wi-Fi is fully connected. A
     * Wi-Fi link that is only connecting counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean status = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean is3g = false;
        boolean isWifi = false;
        // getNetworkInfo returns null when the device has no interface of that type, so each
        // lookup is checked before use.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            is3g = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        }

        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            isWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }

        if (is3g || isWifi) {
            status = true;
        }

        return status;
    }

    public static boolean isNullOrWhiteSpace(String str) {
        // trim strips leading and trailing characters up to U+0020, so null, an empty string and a
        // string of only spaces and tabs all return true, while " a " returns false.
        if (str == null || str.trim().isEmpty())
            return true;

        return false;
    }

    public static boolean isGPSEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being on does not make this
        // true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void buildAlertMessageNoGps(final Context context, String msg, DialogInterface.OnCancelListener cancelListener) {
        // A new dialog is built only when none exists yet or the last one is no longer showing, so
        // a call made while one is visible does nothing and its msg and cancelListener are
        // ignored.
        if (alertNoGPS == null || !alertNoGPS.isShowing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(msg)
                    .setCancelable(true)
                    .setPositiveButton("Go to Settings",
                            new DialogInterface.OnClickListener() {
                                // The context must be a BaseActivity, because the click casts it
                                // to open the location source settings screen through
                                // startAnotherActivity.
                                public void onClick(final DialogInterface dialog, final int id) {
                                    Intent callGPSSettingIntent = new Intent(
                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    ((BaseActivity) context).startAnotherActivity(callGPSSettingIntent);
                                }
                            });
            alertNoGPS = builder.create();
            // Touching outside does not close the dialog, but the back key still cancels it, which
            // fires cancelListener when one was given.
            alertNoGPS.setCanceledOnTouchOutside(false);
            if (cancelListener != null) {
                alertNoGPS.setOnCancelListener(cancelListener);
            }
            alertNoGPS.show();
        }
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    public static void dismissNoGpsDialog() {
        if (alertNoGPS != null && alertNoGPS.isShowing()) {
            alertNoGPS.dismiss();
        }
    }

    /**
     * Unlike the no-GPS dialog, this one is not tracked, so each call shows a new dialog.
     */
    public static void buildAlertMessageNoInternetConnection(final Activity activity, String failureMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(failureMessage)
                .setCancelable(false)
                .setPositiveButton("Go to Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_WIRELESS_SETTINGS);
                                ((BaseActivity) activity).startAnotherActivity(callGPSSettingIntent);
                            }
                        });
        final AlertDialog alert = builder.create();
        // This overrides the builder's setCancelable(false) above, so the back key can close the
        // dialog.
        alert.setCancelable(true);
        alert.show();
    }

    public static boolean checkPlayServices(BaseActivity activity) {
        boolean status = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS makes the method return false, whether or not the user is
        // offered a way to fix it.
        if (resultCode != ConnectionResult.SUCCESS) {
            status = false;
            // Recoverable errors, such as an outdated Play Services, get the library's resolution
            // dialog; all others get only a toast.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                showErrorDialog(resultCode, activity);
            } else {
                Toast.makeText(activity, "This device is not supported map.", Toast.LENGTH_LONG).show();
            }
        }
        return status;
    }

    private static void showErrorDialog(int code, BaseActivity activity) {
        // The request code comes back to the activity's onActivityResult if the user follows the
        // dialog's resolution.
        GooglePlayServicesUtil.getErrorDialog(code, activity,
                1001).show();
    }

    // Returns the icon font glyph for a place type
    public static String getTypeIcon(String type) {
        // Labels are compared case-sensitively, top to bottom; an unknown label yields the default
        // glyph, and a null type throws NullPointerException.
        return type.equals("Airport") ? "\ue601" :
                type.equals("Atm") ? "\ue608" :
                        type.equals("Bakery") ? "\ue612" :
                                type.equals("Bank") ? "\ue606" :
                                        type.equals("Bar") ? "\ue602" :
                                                type.equals("Cafe") ? "\ue63b" :
                                                        type.equals("Convenience Store") ? "\ue63e" :
                                                                type.equals("Department Store") ? "\ue61f" :
                                                                        type.equals("Food") ? "\ue60e" :
                                                                                type.equals("Gym") ? "\ue607" :
                                                                                        type.equals("Health") ? "\ue627" :
                                                                                                type.equals("Hospital") ? "\ue623" :
                                                                                                        type.equals("Hotel") ? "\ue637" :
                                                                                                                type.equals("Meal Delivery") ? "\ue60d" :
                                                                                                                        type.equals("Movie Theater") ? "\ue639" :
                                                                                                                                type.equals("Museum") ? "\ue641" :
                                                                                                                                        type.equals("Night Club") ? "\ue605" :
                                                                                                                                                type.equals("Pharmacy") ? "\ue60b" :
                                                                                                                                                        type.equals("Police") ? "\ue60f" :
                                                                                                                                                                type.equals("Spa") ? "\ue60a" :
                                                                                                                                                                        type.equals("Transportations") ? "\ue644" :
                                                                                                                                                                                "\uf03e"; //Default
    }

    /**
     * Maps a display label to the Constants.Types name used for searching; an unmatched label
     * returns an empty string and a null label throws NullPointerException.
     */
    public static String getTypeCode(String type) {
        String typeCode = "";
        if (type.equals("Airport")) {
            typeCode = Constants.Types.airport.name();
        } else if (type.equals("Atm")) {
            typeCode = Constants.Types.atm.name();
        } else if (type.equals("Bakery")) {
            typeCode = Constants.Types.bakery.name();
        } else if (type.equals("Bank")) {
            typeCode = Constants.Types.bank.name();
        } else if (type.equals("Bar")) {
            typeCode = Constants.Types.bar.name();
        } else if (type.equals("Cafe")) {
            typeCode = Constants.Types.cafe.name();
        } else if (type.equals("Convenience Store")) {
            typeCode = Constants.Types.convenience_store.name();
        } else if (type.equals("Department Store")) {
            typeCode = Constants.Types.department_store.name();
        } else if (type.equals("Food")) {
            typeCode = Constants.Types.food.name();
        } else if (type.equals("Gym")) {
            typeCode = Constants.Types.gym.name();
        } else if (type.equals("Health")) {
            typeCode = Constants.Types.health.name();
        } else if (type.equals("Hospital")) {
            typeCode = Constants.Types.hospital.name();
        } else if (type.equals("Hotel")) {
            // The Hotel label maps to the lodging type.
            typeCode = Constants.Types.lodging.name();
        } else if (type.equals("Meal Delivery")) {
            typeCode = Constants.Types.meal_delivery.name();
        } else if (type.equals("Movie Theater")) {
            typeCode = Constants.Types.movie_theater.name();
        } else if (type.equals("Museum")) {
            typeCode = Constants.Types.museum.name();
        } else if (type.equals("Night Club")) {
            typeCode = Constants.Types.night_club.name();
        } else if (type.equals("Pharmacy")) {
            typeCode = Constants.Types.pharmacy.name();
        } else if (type.equals("Police")) {
            typeCode = Constants.Types.police.name();
        } else if (type.equals("Spa")) {
            typeCode = Constants.Types.spa.name();
        } else if (type.equals("Transportations")) {
            // Transportations asks for two types at once joined by "|", and URL encoding turns
            // taxi_stand|train_station into taxi_stand%7Ctrain_station.
            String transportation = Constants.Types.taxi_stand.name() + "|" + Constants.Types.train_station.name();
            try {
                typeCode = URLEncoder.encode(transportation, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails, only taxi_stand is requested.
                typeCode = Constants.Types.taxi_stand.name();
            }
        }
        return typeCode;
    }

    public static boolean isVersionBelowM() {
        // Build.VERSION_CODES.M is API level 23, so this is true on API 22 and lower.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }
}
