package com.sdk.common.utils.database.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String settings kept in the application's default SharedPreferences. An absent key reads as "".
 */
public class LocalePreferences {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String get(Context context, String key) {
        return getString(context, key);
    }

    public static String getValue(Context context, String key) {
        return getString(context, key);
    }

    public static String readString(Context context, String key) {
        return getString(context, key);
    }

    public static String readString(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static String readValue(Context context, String key) {
        return getString(context, key);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void writeString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void writeValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void setValue(Context context, String key, String value) {
        putString(context, key, value);
    }
}
