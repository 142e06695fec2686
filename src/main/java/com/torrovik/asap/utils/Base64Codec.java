package com.torrovik.asap.utils;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks). decode throws
 * IllegalArgumentException on input that is not Base64.
 */
public final class Base64Codec {

    private Base64Codec() {}

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
