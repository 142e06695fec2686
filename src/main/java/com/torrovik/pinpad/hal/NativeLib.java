package com.torrovik.pinpad.hal;

public class NativeLib {
    static {
        // Runs once, on first use of this class. If the library cannot be loaded, that first use
        // fails.
        System.loadLibrary("quicklz-lib");
    }
    public static native byte[] compressData(byte[]unCompress);
}
