/*
 * Wraps Android SharedPreferences with typed getters and setters, each taking a key, a Context and
 * the name of the private preferences file to use. Every write opens an editor and commits
 * synchronously, so it returns after the value is stored. Types the platform lacks are encoded:
 * doubles as their raw long bits, int and long lists as hyphen-joined text, string lists as a JSON
 * array. Getters of absent keys return a fixed fallback (-1, false, null, or an empty collection)
 * rather than failing.
 */
package com.torrovik.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferencesStorage {

    //region Members
    private static volatile SharedPreferencesStorage ourInstance;
    /**
     * Monitor used only to guard creation of the singleton.
     */
    private static final Object lock = new Object();
    //endregion

    //region Singleton
    public static SharedPreferencesStorage getInstance() {
        // Double-checked locking: the unlocked test skips the lock once the instance exists, and
        // the second test inside the lock stops two threads that both saw null from each building
        // one. The field is volatile so another thread never sees a partly constructed instance.
        if (ourInstance == null) {
            synchronized (lock) {
                if (ourInstance == null) {
                    ourInstance = new SharedPreferencesStorage();
                }
            }
        }
        return ourInstance;
    }
    //endregion

    //region String
    public String getSharedPrefString(String key, Context context, String sharedPrefFileName) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return sharedPreferences.getString(key, null);
    }

    public void saveSharedPrefString(String key, String value, Context context, String sharedPrefFileName) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }
    //endregion

    //region Int
    public int getSharedPrefInt(String key, Context context, String sharedPrefFileName) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        // Absent keys give -1, which cannot be told apart from a stored -1;
        // getSharedPrefIntIfExist separates the two.
        return (int) sharedPreferences.getInt(key, -1);
    }

    public Integer getSharedPrefIntIfExist(String key, Context context, String sharedPrefFileName) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        // Checking contains first lets this return null for a missing key and the stored value
        // otherwise, including a stored -1.
        if (sharedPreferences.contains(key)) {
            return (int) sharedPreferences.getInt(key, -1);
        }
        return null;
    }

    public void saveSharedPrefInt(String key, int value, Context context, String sharedPrefFileName) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }
    //endregion

    //region Long
    public long getSharedPrefLong(String key, Context context, String sharedPrefFileName) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        // Absent keys give -1.
        return sharedPreferences.getLong(key, -1);
    }

    public void saveSharedPrefLong(String key, long value, Context context, String sharedPrefFileName) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    //endregion

    //region Double
    public double getSharedPrefDouble(String key, Context context, String sharedPrefFileName) {
        // Reinterprets the bits of the long written by saveSharedPrefDouble. An absent key gives
        // the long -1, whose bits are all set, so the result is NaN rather than -1.0.
        return Double.longBitsToDouble(getSharedPrefLong(key, context, sharedPrefFileName));
    }

    public void saveSharedPrefDouble(String key, double value, Context context, String sharedPrefFileName) {
        // Storing the raw bits keeps every double exactly, which putFloat would not.
        saveSharedPrefLong(key, Double.doubleToRawLongBits(value), context, sharedPrefFileName);
    }
    //endregion

    //region Float
    public float getSharedPrefFloat(String key, Context context, String sharedPrefFileName) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        // Absent keys give -1.0f.
        return sharedPreferences.getFloat(key, -1);
    }

    public void saveSharedPrefFloat(String key, float value, Context context, String sharedPrefFileName) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.commit();
    }
    //endregion

    //region Boolean
    public boolean hasSharedPref(String key, Context context, String sharedPrefFileName) {
        // Reports whether the key exists, whatever type its value has.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    public boolean getSharedPrefBoolean(String key, Context context, String sharedPrefFileName) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        // Absent keys give false.
        return sharedPreferences.getBoolean(key, false);
    }

    public void saveSharedPrefBoolean(String key, boolean value, Context context, String sharedPrefFileName) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    //endregion

    //region Int List
    public List<Integer> getSharedPrefIntList(String key, Context context, String sharedPrefFileName) {
        // Reads the format written by saveSharedPrefIntList; an absent key and an empty stored
        // string both give an empty list.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        String listValue = sharedPreferences.getString(key, null);
        if (listValue == null) {
            // return empty value for user
            return new ArrayList<>();
        }

        if (listValue.isEmpty()) {
            return new ArrayList<>();
        }

        // Splits only on a hyphen that follows a non-hyphen character, so a minus sign after a
        // separator stays with its number. For example "3--5-null" splits into "3", "-5" and
        // "null", and the leading minus in "-5-2" has no preceding character, so it is kept too.
        String[] splittedValue = listValue.split("(?<=[^-])-");
        List<Integer> result = new ArrayList<>(splittedValue.length);
        for (String item : splittedValue) {
            // The literal text null stands for a null element, restoring the list as saved.
            if (item.equals("null")) {
                result.add(null);
                continue;
            }
            // Any other text that is not an integer makes parseInt throw NumberFormatException.
            result.add(Integer.parseInt(item));
        }

        return result;
    }


    public void saveSharedPrefIntList(String key, List<Integer> value, Context context, String sharedPrefFileName) {
        // value must be non-null; null elements are written as the text null. An empty list joins
        // to an empty string, which reads back as an empty list.
        List<String> stringArray = new ArrayList<>(value.size());
        for (Integer i : value) {
            if (i == null) {
                stringArray.add("null");
                continue;
            }
            stringArray.add(i.toString());
        }
        // Example: [3, -5, null] becomes "3--5-null".
        String joinedData = TextUtils.join("-", stringArray);
        SharedPreferences.Editor editor =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, joinedData);
        editor.commit();
    }
    //endregion

    //region Long List
    public List<Long> getSharedPrefLongList(String key, Context context, String sharedPrefFileName) {
        // Same format and rules as getSharedPrefIntList, parsing each piece as a long.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        String listValue = sharedPreferences.getString(key, null);
        if (listValue == null) {
            // return empty value for user
            return new ArrayList<>();
        }

        if (listValue.isEmpty()) {
            return new ArrayList<>();
        }

        String[] splittedValue = listValue.split("(?<=[^-])-");
        List<Long> result = new ArrayList<>(splittedValue.length);
        for (String item : splittedValue) {

            if (item.equals("null")) {
                result.add(null);
                continue;
            }

            result.add(Long.parseLong(item));
        }

        return result;
    }

    public void saveSharedPrefLongList(String key, List<Long> value, Context context, String sharedPrefFileName) {
        // Same encoding as saveSharedPrefIntList, for Long values.
        List<String> stringArray = new ArrayList<>(value.size());
        for (Long i : value) {
            if (i == null) {
                stringArray.add("null");
                continue;
            }
            stringArray.add(i.toString());
        }
        String joinedData = TextUtils.join("-", stringArray);
        SharedPreferences.Editor editor =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, joinedData);
        editor.commit();
    }
    //endregion

    //region String List
    public List<String> getSharedPrefStringList(String key, Context context, String sharedPrefFileName) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        boolean hasKey = sharedPreferences.contains(key);
        // An absent key gives an empty list, so the "[]" default below is not reached for such
        // keys.
        if (!hasKey) {
            return new ArrayList<>();
        }
        String listValue = sharedPreferences.getString(key, "[]");
        try {
            JSONArray jsonArray = new JSONArray(listValue);
            List<String> result = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                result.add(jsonArray.getString(i));
            }
            return result;
        } catch (JSONException e) {
            // Stored text that is not a JSON array, such as a hyphen-joined list saved under the
            // same key, surfaces as a RuntimeException.
            throw new RuntimeException("Invalid value in storage");
        }
    }

    public void saveSharedPrefStringList(String key, List<String> value, Context context, String sharedPrefFileName) {
        // JSON keeps any string intact, hyphens included; a null list throws
        // IllegalArgumentException and writes nothing.
        if (value != null) {
            JSONArray jsonArray = new JSONArray();
            for (String item : value) {
                jsonArray.put(item);
            }

            String jsonString = jsonArray.toString();
            SharedPreferences.Editor editor =
                    context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
            editor.putString(key, jsonString);
            editor.commit();
            return;
        }
        throw new IllegalArgumentException("value cant be null");
    }
    //endregion

    //region String Set
    public Set<String> getSharedPrefStringSet(String key, Context context, String sharedPrefFileName) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        boolean hasKey = sharedPreferences.contains(key);
        // An absent key gives a new empty HashSet.
        if (!hasKey) {
            return new HashSet<>();
        }
        return sharedPreferences.getStringSet(key, new HashSet<>());
    }

    public void saveSharedPrefStringSet(String key, Set<String> value, Context context, String sharedPrefFileName) {
        // A null set throws IllegalArgumentException and writes nothing.
        if (value != null) {
            SharedPreferences.Editor editor =
                    context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
            editor.putStringSet(key, value);
            editor.commit();
            return;
        }
        throw new IllegalArgumentException("value cant be null");
    }
    //endregion

    //region Other
    public void removePref(String key, Context context, String sharedPrefFileName) {
        // Removing an absent key leaves the file unchanged.
        SharedPreferences.Editor editor =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    public boolean hasKey(String key, Context context, String sharedPrefFileName) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE);
        // Same check as hasSharedPref.
        return sharedPreferences.contains(key);
    }

    public void clearAll(Context context, String sharedPrefFileName) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(sharedPrefFileName, Context.MODE_PRIVATE).edit();
        // Removes every key in the named file only; other preference files are untouched.
        editor.clear();
        editor.commit();
    }
    //endregion
}
