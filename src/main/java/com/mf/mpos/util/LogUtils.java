/*
 * Thin wrappers over android.util.Log that add TAG_PREFIX to each tag, so "Usb" logs under
 * "MPOS_Usb", at four levels.
 */
package com.mf.mpos.util;

import android.util.Log;

public class LogUtils {

    public static final boolean DEBUG_ENABLED = true;

    public static final String TAG_PREFIX = "MPOS_";

    public static void info(String tag, String msg) {
        Log.i(TAG_PREFIX+tag, msg);
    }


    public static void debug(String tag, String msg) {
            Log.d(TAG_PREFIX+tag, msg);
    }


    public static void error(String tag, String msg) {
        Log.e(TAG_PREFIX+tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(TAG_PREFIX+tag, msg);
    }
}
