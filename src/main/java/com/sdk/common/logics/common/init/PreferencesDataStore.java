/*
 * Implements DataStore by passing both calls unchanged to LocalePreferences, so saving and reading
 * a key go through the same preference store.
 */
package com.sdk.common.logics.common.init;

import android.content.Context;

import com.torrovik.common.DataStore;
import com.sdk.common.utils.database.preferences.LocalePreferences;

public class PreferencesDataStore implements DataStore {
    @Override
    public void saveData(final Context context, final String key, final String value) {
        LocalePreferences.setValue(context, key, value);
    }

    @Override
    public String getData(Context context, String key) {
        return LocalePreferences.getValue(context, key);
    }
}
