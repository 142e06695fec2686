// Stand-in for the P2000L vendor SDK's byte buffer that its calls fill in as an out-parameter.
package com.pos.sdk.utils;

/**
 * buffer holds the bytes written, len how many of them are valid.
 */
public class PosByteArray {
    public byte[] buffer;
    public int len;

    public void set(byte[] data) {
        buffer = data == null ? null : data.clone();
        len = data == null ? 0 : data.length;
    }
}
