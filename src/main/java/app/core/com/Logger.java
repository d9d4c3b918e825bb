/*
 * Writes SDK logs to logcat, under a fixed tag unless the caller passes its own; debug, info and
 * error map to Log.d, Log.i and Log.e.
 */
package app.core.com;

import android.util.Log;

/**
 * SDK log output over android.util.Log.
 */
public class Logger {
    private static final String TAG = "Yx3xSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
