/*
 * Keeps string values in an encrypted preferences file named "prefs", with keys encrypted by
 * AES256-SIV and values by AES256-GCM under an AES256-GCM master key. Each data method goes
 * through getPreferences, which opens the file on first use and reuses that instance afterward.
 */
package com.torrovik.common.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.torrovik.common.RemovableDataStore;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class EncryptPreferences implements RemovableDataStore {

    private SharedPreferences preferences;

    /**
     * The first Context passed decides the instance; later calls return the cached one whatever
     * Context they pass.
     */
    private SharedPreferences getPreferences(Context context) {
        if (preferences != null) {
            return preferences;
        }
        try {
            preferences = EncryptedSharedPreferences.create(
                    context,
                    "prefs",
                    new MasterKey.Builder(context)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            // On a creation failure the trace is printed and the field stays null, so null is
            // returned and the next call tries to create it again.
            e.printStackTrace();
        }
        return preferences;
    }

    @Override
    public void saveData(Context context, String key, String value) {
        // apply writes asynchronously, so the value is readable from this instance at once but
        // reaches disk later.
        getPreferences(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    @Override
    public String getData(Context context, String key) {
        // A missing key gives null.
        return getPreferences(context).getString(key, null);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void removeData(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
