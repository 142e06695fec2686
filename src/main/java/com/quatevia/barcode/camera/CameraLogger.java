package com.quatevia.barcode.camera;

import android.util.Log;

/**
 * Log output of the barcode library. Messages below the set level are dropped; errors are
 * always logged.
 */
public class CameraLogger {
    private static int logLevel = Log.INFO;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void debug(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void logError(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }
}
