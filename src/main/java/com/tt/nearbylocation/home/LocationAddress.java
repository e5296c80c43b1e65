/*
 * Looks up an address for a point with the platform Geocoder on a new background thread, then
 * posts the result to the caller's handler, so the caller reads it on that handler's thread. The
 * handler gets one message with what 1 and an "address" string, whether the lookup found an
 * address, found none or failed with an IOException.
 */
package com.tt.nearbylocation.home;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns a location into an address text off the main thread and hands it to the handler as
 * message 1, with "address" set to the text or to "error" when there is none.
 */
public class LocationAddress {
    private static final String TAG = "LocationAddress";

    public static void getAddressFromLocation(final double latitude, final double longitude,
                                              final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                // Stays "error" when there is no result, the address has no lines or the lookup
                // throws.
                String result = "error";
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    // Asks for at most one result.
                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        // getMaxAddressLineIndex is -1 for an address without lines, so the loop
                        // is skipped and the result stays "error"; lines A and B give "A, B".
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                        }
                        if (sb.length() > 0) {
                            result = sb.toString();
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Unable to connect to Geocoder", e);
                } finally {
                    // Sent from finally, so the handler hears back after an IOException too;
                    // obtaining the message with the handler makes it the target that sendToTarget
                    // delivers to.
                    Message message = Message.obtain(handler, 1);
                    Bundle bundle = new Bundle();
                    bundle.putString("address", result);
                    message.setData(bundle);
                    message.sendToTarget();
                }
            }
        }.start();
    }
}
