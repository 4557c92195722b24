package com.utils;

import android.util.Log;

/**
 * Writes the app's messages to the system log.
 */
public class AppLog {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
