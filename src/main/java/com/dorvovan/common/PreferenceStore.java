/*
 * Wraps one private SharedPreferences file in a process-wide singleton that offers typed getters
 * and setters plus a first-launch flag. getInstance stores the given Context in a static field on
 * every call, and every read and write opens the same file through that Context, so getInstance
 * must run before any other method. Each write commits synchronously and ignores the boolean that
 * commit returns.
 */
package com.dorvovan.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc SharedPreferences
 */

public class PreferenceStore {

    /**
     * Static and replaced on every getInstance call, so the latest caller's Context is the one all
     * later reads and writes use.
     */
    private static Context context;
    private static PreferenceStore instance;

    /**
     * Creates the single instance lazily on the first call; later calls only swap the stored
     * Context.
     */
    public static PreferenceStore getInstance(Context context) {
        PreferenceStore.context = context;
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    /**
     * Returns true until resetFirstLaunch has stored false under the same key, so the key string
     * must stay identical in both methods.
     */
    public boolean isFirstLaunch() {
        return  getBoolean("isFrast", true);
    }

    public void resetFirstLaunch() {
         putBoolean("isFrast", false);
    }


    /**
     * Each getter falls back to the default when the key is absent. A key stored under a different
     * type makes SharedPreferences throw ClassCastException.
     */
    public boolean getBoolean(String key,boolean def) {
        SharedPreferences pref = context.getSharedPreferences("MposDemo.cof", Context.MODE_PRIVATE);
        return pref.getBoolean(key, def);
    }

    public String getString(String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(
                "MposDemo.cof", Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences(
                "MposDemo.cof", Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        SharedPreferences pref = context.getSharedPreferences(
                "MposDemo.cof", Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        SharedPreferences pref = context.getSharedPreferences(
                "MposDemo.cof", Context.MODE_PRIVATE);
        return pref.getFloat(key, defValue);
    }

    /**
     * commit writes to disk before returning, so the value is persisted when the call ends, at the
     * cost of blocking the calling thread.
     */
    public void putBoolean(String key, Boolean value) {
        SharedPreferences pref = context.getSharedPreferences("MposDemo.cof", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(
                "MposDemo.cof", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(
                "MposDemo.cof", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(
                "MposDemo.cof", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putFloat(String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(
                "MposDemo.cof", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Applies the whole map through one editor and one commit, so all entries are saved together.
     * A null value, or a type other than String, Integer, Long, Boolean or Float, removes any
     * existing key instead of storing it; for example, a Double value deletes that key.
     */
    public void putAll(HashMap<String, Object> map) {
        SharedPreferences pref = context.getSharedPreferences(
                "MposDemo.cof", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(key, ((String) value));
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value));
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value));
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value));
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value));
            } else if (pref.contains(key)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
