/*
 * Saves and reads named string data, each call taking an Android Context.
 */
package com.torrovik.common;

import android.content.Context;

public interface DataStore {
    void saveData(Context context, String name, String data);

    String getData(Context context, String name);
}
