package com.mf.mpos.pub;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the reader's display name for the link settings.
 */
public class CommTestHelper {

    private static final String PREFS = "mpos_device";

    public static void setName(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("name", name).apply();
    }
}
