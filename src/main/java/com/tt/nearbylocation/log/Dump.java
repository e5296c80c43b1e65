/*
 * Wraps android.util.Log behind one static on/off flag. Each of d, e, i, v and w forwards its tag
 * and message only while the flag is set, and drops them silently otherwise.
 */
package com.tt.nearbylocation.log;

import android.util.Log;

public class Dump {

    /**
     * Starts false, so nothing is logged until setEnableLog(true) is called.
     */
    private static boolean enableLog = false;

    public static boolean isEnableLog() {
        return enableLog;
    }

    public static void setEnableLog(boolean enableLog) {
        Dump.enableLog = enableLog;
    }

    public static void d(String tag, String msg) {
        if (Dump.isEnableLog()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Dump.isEnableLog()) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Dump.isEnableLog()) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (Dump.isEnableLog()) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Dump.isEnableLog()) {
            Log.w(tag, msg);
        }
    }
}
