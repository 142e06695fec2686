package com.quatevia.barcode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cache of the device identifiers (MAC, IMEI) the licence is bound to.
 */
class PreferenceStore {
    private static final String FILE_NAME = "decodeEngine";

    static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
