/*
 * Passes info and error logs to android.util.Log only after enableLog(true); logging starts off.
 */
package com.galrodex.utils;

/**
 * android.util.Log behind one on/off switch.
 */
public class DodLog {
    public static final String TAG = "DodLog";
    private static boolean sEnabled = false;

    public static void enableLog(boolean enable) {
        sEnabled = enable;
    }

    public static void Log(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            // String.valueOf makes a null message, such as a null exception message, print as
            // "null".
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
