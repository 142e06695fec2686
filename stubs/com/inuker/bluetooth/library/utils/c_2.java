// Stand-in for the BLE client library's byte helper (no registry serves the library); the
// obfuscated names are the ones the callers use.
package com.inuker.bluetooth.library.utils;

import java.util.Arrays;

public class c_2 {

    /** Upper-case hex of the bytes; "" for null. */
    public static String a(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** The bytes from start to end, both included. */
    public static byte[] b(byte[] bytes, int start, int end) {
        return Arrays.copyOfRange(bytes, start, end + 1);
    }

    /** True for null or no bytes. */
    public static boolean d(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /** A copy without the trailing zero bytes that pad a packet. */
    public static byte[] e(byte[] bytes) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(bytes, end);
    }
}
