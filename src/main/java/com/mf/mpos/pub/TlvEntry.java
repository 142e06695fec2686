package com.mf.mpos.pub;

import java.util.Arrays;

/**
 * One TLV item of an EMV answer: the tag (one or two bytes), the value and its length, as
 * ByteUtils3.readTlvTag and readTlvLength fill them.
 */
public class TlvEntry {
    public byte[] tag = new byte[2];
    public int tagLen;
    public byte[] value = new byte[0];
    public int valueLen;

    public boolean isTag(byte[] other) {
        return other != null && other.length == tagLen
                && Arrays.equals(Arrays.copyOf(tag, tagLen), other);
    }

    /**
     * The value as hex digits (a PAN or track read as BCD gives its digits).
     */
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < valueLen; i++) sb.append(String.format("%02X", value[i]));
        return sb.toString();
    }

    public void readValue(byte[] data, int offset, int length) {
        value = Arrays.copyOfRange(data, offset, offset + length);
        valueLen = length;
    }
}
