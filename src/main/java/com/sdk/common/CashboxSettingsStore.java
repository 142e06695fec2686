/*
 * Persists CashboxSettings as one JSON string under a fixed key in a named preferences file,
 * through SharedPreferencesStorage. loadSettings reverses this.
 */
package com.sdk.common;

import android.content.Context;

import com.torrovik.common.preferences.SharedPreferencesStorage;

public class CashboxSettingsStore {
    public static final String settingsKey = "cashbox_settings";
    public static final String settingsFileName = "cashbox_settings_file_name";

    public static void saveSettings(CashboxSettings settings, Context context) {
        // Each save overwrites the previous value stored under the same key.
        SharedPreferencesStorage.getInstance().saveSharedPrefString(settingsKey, CashboxSettings.toJson(settings), context, settingsFileName);
    }

    public static CashboxSettings loadSettings(Context context) {
        String savedValue = SharedPreferencesStorage.getInstance().getSharedPrefString(settingsKey, context, settingsFileName);
        CashboxSettings settings = CashboxSettings.fromJson(savedValue, CashboxSettings.class);
        // Callers never get null. When fromJson returns null, a default-constructed instance is
        // returned.
        return settings == null ? new CashboxSettings() : settings;
    }
}
