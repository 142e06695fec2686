package com.torrovik.asap.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logcat output of the ASAP library, written only while the LOG_ENABLE preference is on.
 */
public final class DebugLog {

    private static final String LOG_ENABLE = "LOG_ENABLE";

    private DebugLog() {}

    private static boolean enabled(Context context) {
        return context != null && AsapPreferences.getBoolean(context, LOG_ENABLE, false);
    }

    public static void verbose(Context context, String tag, String msg) {
        if (enabled(context)) Log.v(tag, msg);
    }

    public static void debug(Context context, String tag, String msg) {
        if (enabled(context)) Log.d(tag, msg);
    }

    public static void info(Context context, String tag, String msg) {
        if (enabled(context)) Log.i(tag, msg);
    }

    public static void warn(Context context, String tag, String msg) {
        if (enabled(context)) Log.w(tag, msg);
    }

    public static void error(Context context, String tag, String msg) {
        if (enabled(context)) Log.e(tag, msg);
    }
}
