/*
 * Writes debug, info and error messages to the Android log under one shared tag.
 */
package com.lordavia.core.service;

import android.util.Log;

public class AdLog {
    private static final String TAG = "LordaviaAd";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
