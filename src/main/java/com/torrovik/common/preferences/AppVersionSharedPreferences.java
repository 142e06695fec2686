/*
 * Stores and reads one version string under a fixed key in its own preferences file, through the
 * SharedPreferencesStorage singleton. getVersion returns null until saveVersion has run, and
 * saving commits synchronously.
 */
package com.torrovik.common.preferences;

import android.content.Context;

public class AppVersionSharedPreferences {

    private static final String APP_VERSION_KEY = "app_version";
    private static final String APP_VERSION_FILE_NAME = "app_version_file_name";

    public static void saveVersion(Context context, String version) {
        SharedPreferencesStorage.getInstance().saveSharedPrefString(APP_VERSION_KEY, version, context, APP_VERSION_FILE_NAME);
    }

    public static String getVersion(Context context) {
        return SharedPreferencesStorage.getInstance().getSharedPrefString(APP_VERSION_KEY, context, APP_VERSION_FILE_NAME);
    }
}
