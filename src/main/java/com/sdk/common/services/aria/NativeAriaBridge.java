/*
 * Wraps a native library loaded when the class is first used. exchange, download and release each
 * forward their arguments to their native method while holding one static lock, so these calls
 * never overlap, even across instances. configure forwards to its native method without taking
 * that lock.
 */
package com.sdk.common.services.aria;

import android.content.Context;

public class NativeAriaBridge {

    static {
        System.loadLibrary("native5");
    }

    /**
     * Static, so all instances of the bridge share this one lock.
     */
    private static Object LOCK = new Object();

    private native RemoteResult c(String url, String loggableUrl, String body,
            int timeout, Context ctx);

    private native boolean d(String url, String loggableUrl, String filePath,
            int timeout, Context ctx);

    private native void e();

    private native void g(int configurationId, byte value);


    public RemoteResult exchange(String url, String loggableUrl, String reqBodyJson, int timeout,
            Context context) {
        synchronized (LOCK) {
            return c(url, loggableUrl, reqBodyJson, timeout, context);
        }
    }

    public boolean download(String url, String loggableUrl, String filePath, int timeout,
            Context context) {
        synchronized (LOCK) {
            return d(url, loggableUrl, filePath, timeout, context);
        }
    }

    public void release() {
        synchronized (LOCK) {
            e();
        }
    }

    public void configure(int configurationId, byte value) {
        g(configurationId, value);
    }
}
