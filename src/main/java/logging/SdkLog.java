/*
 * Each method forwards its message at one level, from verbose to error, under one fixed tag, so
 * logcat can filter all SDK lines together.
 */
package logging;

import android.util.Log;

/**
 * The SDK's logger, over android.util.Log.
 */
public final class SdkLog {

    private static final String TAG = "ReaderSdk";

    /**
     * The class has no instances; only its static methods are used.
     */
    private SdkLog() {
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
