/*
 * Loads library native5 at class initialization and exposes two native methods through public
 * wrappers.
 */
package com.torrovik.common;

public class NativeBridge {

    static {
        System.loadLibrary("native5");
    }

    private native byte[] b();

    private native void c(int index, byte b);

    public byte[] readBytes() {
        return b();
    }

    public void writeByte(int index, byte b) {
        c(index, b);
    }
}
