package com.welvelio.adsplugin.utils;

import android.util.Log;

/**
 * The ad plugin's trace of its steps, in the Android log under the tag AdsPlugin.
 */
public class Logger {

    private static final String TAG = "AdsPlugin";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
