// Stand-in for the P2000L vendor SDK's byte helpers.
package com.basewin.utils;

public final class BCDHelper {
    private BCDHelper() {
    }

    /**
     * The int as 4 bytes, most significant first.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
