/*
 * Calls a native routine in native4 with only a context and returns nothing to the caller.
 */
package com.sdk.common.messages.aria.loader;

import android.content.Context;

public class EmvResetLoader {

    static {
        System.loadLibrary("native4");
    }

    private native void d(Context context);

    public void reset(Context context) {
        d(context);
    }
}
