/*
 * Adds removal of a stored entry by key to DataStore.
 */
package com.torrovik.common;

import android.content.Context;

public interface RemovableDataStore extends DataStore {
    void removeData(Context context, String key);
}
