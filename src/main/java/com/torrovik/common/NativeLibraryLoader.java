package com.torrovik.common;

/**
 * Loads the native libraries the tap2phone terminal works with: native3 (its card and key
 * bridge), native4 (card reading, EMV and PIN entry) and native5 (the service bridge). A library
 * that is missing throws UnsatisfiedLinkError, which the terminal's init reports to its callback.
 */
public class NativeLibraryLoader {
    private static final String[] LIBRARIES = {"native3", "native4", "native5"};

    public void loadLibraries() {
        for (String library : LIBRARIES) {
            System.loadLibrary(library);
        }
    }
}
