/*
 * Keeps connection settings in the "CONNECTION" preferences store through one shared instance: the
 * active cycle rule, a repetition count and the id of the connection that last succeeded. Each
 * getter and setter is a single SharedPreferencesStorage call with this store name, so values
 * survive restarts and the object itself holds no values.
 */
package com.sdk.common.utils.database.preferences.connecton;

import android.content.Context;

import com.torrovik.common.preferences.SharedPreferencesStorage;
import com.sdk.common.utils.database.room.bankparameters.entities.CycleMode;

public class ConnectionPreferences {

    private static final Object LOCK = new Object();
    private static volatile ConnectionPreferences instance;

    private final String storageName = "CONNECTION";
    private final String ruleKey = "CONNECTION_RULE";
    private final String repetitionsKey = "NUMBER_REPETITIONS";
    private final String successIdKey = "SUCCESS_CONNECTION_ID";

    /**
     * Double-checked locking: the volatile field is read once into a local so the common path
     * takes no lock, and the second null check under LOCK stops two threads that both saw null
     * from each creating an instance.
     */
    public static ConnectionPreferences getInstance() {
        ConnectionPreferences result = instance;
        if (result != null) return result;
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ConnectionPreferences();
            }
            return instance;
        }
    }

    /**
     * Guarda la regla de conexión activa en SharedPreferencesStorage.
     */
    public void saveConnectionRule(Context context, CycleMode rule) {
        // The rule is stored as its string value, which loadConnectionRule turns back into a
        // CycleMode with CycleMode.fromValue.
        SharedPreferencesStorage.getInstance().saveSharedPrefString(ruleKey, rule.getValue(), context, storageName);
    }

    /**
     * Lee la regla de conexión activa desde SharedPreferencesStorage.
     * Si no hay nada guardado, retorna PRIMARY_ONLY.
     */
    public CycleMode loadConnectionRule(Context context) {
        String savedValue = SharedPreferencesStorage.getInstance().getSharedPrefString(ruleKey, context, storageName);
        if (savedValue != null && !savedValue.isEmpty()) {
            return CycleMode.fromValue(savedValue);
        }
        return CycleMode.PRIMARY_ONLY;
    }

    public void saveRepetitions(Context context, int repetitions) {
        SharedPreferencesStorage.getInstance().saveSharedPrefInt(repetitionsKey, repetitions, context, storageName);
    }

    public int getRepetitions(Context context) {
        int repetitions = SharedPreferencesStorage.getInstance().getSharedPrefInt(repetitionsKey, context, storageName);
        // A stored -1 is reported as 0 repetitions.
        return repetitions == -1 ? 0 : repetitions;
    }

    public void saveSuccessConnectionId(Context context, String id) {
        SharedPreferencesStorage.getInstance().saveSharedPrefString(successIdKey, id, context, storageName);
    }

    public String getSuccessConnectionId(Context context) {
        return SharedPreferencesStorage.getInstance().getSharedPrefString(successIdKey, context, storageName);
    }
}
