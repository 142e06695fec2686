/*
 * Stores two session strings, under the keys "DK" and "SPIN", in the "FLOW_SESSION" preferences
 * store through a lazily created singleton. Each setter and getter is one SharedPreferencesStorage
 * call, and the object keeps no values itself.
 */
package com.sdk.common.utils.database.preferences.flow;

import android.content.Context;

import com.torrovik.common.preferences.SharedPreferencesStorage;

public class FlowSessionPreferences {

    private static final Object LOCK = new Object();
    private static volatile FlowSessionPreferences instance;

    private final String storageName = "FLOW_SESSION";

    private final String dkKey = "DK";
    private final String spinKey = "SPIN";

    /**
     * The local copy means the volatile field is read only once on the fast path; the lock is
     * entered only while no instance exists.
     */
    public static FlowSessionPreferences getInstance() {
        FlowSessionPreferences result = instance;
        if (result != null) return result;
        synchronized (LOCK) {
            if (instance == null) {
                instance = new FlowSessionPreferences();
            }
            return instance;
        }
    }

    public void setDk(Context context, String dk) {
        SharedPreferencesStorage.getInstance().saveSharedPrefString(dkKey, dk, context, storageName);
    }

    public String getDk(Context context) {
        return SharedPreferencesStorage.getInstance().getSharedPrefString(dkKey, context, storageName);
    }

    public void setSpin(Context context, String spin) {
        SharedPreferencesStorage.getInstance().saveSharedPrefString(spinKey, spin, context, storageName);
    }

    public String getSpin(Context context) {
        return SharedPreferencesStorage.getInstance().getSharedPrefString(spinKey, context, storageName);
    }
}
