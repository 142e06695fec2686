package com.torrovik.tap2phonenative.hal;

public class NativeBridge {

    static {
        System.loadLibrary("native3");
    }

    public native boolean b();

    private native void c();

    /**
     * Returns the native result unchanged; the library is loaded when the class initializes.
     */
    public boolean isReady() {
        return b();
    }

    public void release() {
        c();
    }
}
