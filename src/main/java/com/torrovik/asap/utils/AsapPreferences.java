package com.torrovik.asap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ASAP library's own preferences (LOG_ENABLE, REQUEST_ID).
 */
public final class AsapPreferences {

    private static final String PREFS_NAME = "ASAP_PREFERENCES";

    private AsapPreferences() {}

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
