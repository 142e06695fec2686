// Stand-in for the external PIN pad SDK's byte helper of its native bridge.
package com.ex.trans.api.jni;

public class C_2 {

    /**
     * Two bytes, low byte first, as a short.
     */
    public static short lArry2short(byte[] data) {
        return (short) ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8));
    }
}
