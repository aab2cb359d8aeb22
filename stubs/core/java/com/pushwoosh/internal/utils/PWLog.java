// Stand-in for the maker's core library: logging to android.util.Log.
package com.pushwoosh.internal.utils;

import android.util.Log;

public final class PWLog {
    private static final String TAG = "Location";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void noise(String tag, String msg) {
        Log.v(tag, msg);
    }
}
