/*
 * Wraps a native method so Java callers can hand it a Context through invokeNative.
 */
package com.sdk.common;

import android.content.Context;

public class Test {

    /**
     * Calling this fails with UnsatisfiedLinkError unless a native library providing it is loaded
     * first.
     */
    private native void TestMethod(final Context context);

    public void invokeNative(final Context context) {
        TestMethod(context);
    }

}
