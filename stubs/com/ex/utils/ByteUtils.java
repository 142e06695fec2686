// Stand-in for the external PIN pad SDK's byte helpers.
package com.ex.utils;

import java.nio.charset.StandardCharsets;

public class ByteUtils {

    public static void memcpy(byte[] target, byte[] source, int length) {
        System.arraycopy(source, 0, target, 0, length);
    }

    /**
     * Copies the ASCII text into target, followed by a 0 when it fits.
     */
    public static void strcpy(byte[] target, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, target, 0, bytes.length);
        if (bytes.length < target.length) {
            target[bytes.length] = 0;
        }
    }

    /**
     * length bytes from offset as text, ending at the first 0.
     */
    public static String subBytesToString(byte[] data, int offset, int length) {
        int end = offset;
        while (end < offset + length && end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.US_ASCII);
    }
}
