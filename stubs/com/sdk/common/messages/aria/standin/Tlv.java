/*
 * Part of the native4 stand-in (see Native4): the BER-TLV reading and writing its EMV steps need,
 * and the data object lists (CDOL) it fills from the terminal's data.
 */
package com.sdk.common.messages.aria.standin;

import app.util.codec.ByteUtils2;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

final class Tlv {

    private Tlv() {
    }

    /** The value of the first object with this tag, searched through the constructed ones. */
    static byte[] find(byte[] data, String tag) {
        Map<String, byte[]> all = new LinkedHashMap<>();
        collect(data, all);
        return all.get(tag);
    }

    /** Every primitive object, constructed ones opened; a tag seen again keeps its first value. */
    static void collect(byte[] data, Map<String, byte[]> into) {
        int i = 0;
        while (i < data.length) {
            if (data[i] == 0x00 || data[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int tagStart = i;
            boolean constructed = (data[i] & 0x20) != 0;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            if (i >= data.length) {
                return;
            }
            String tag = ByteUtils2.toHex(data, tagStart, i - tagStart);
            int length = data[i++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int k = 0; k < count && i < data.length; k++) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            if (i + length > data.length) {
                return;
            }
            byte[] value = new byte[length];
            System.arraycopy(data, i, value, 0, length);
            i += length;
            if (constructed) {
                collect(value, into);
            } else if (!into.containsKey(tag)) {
                into.put(tag, value);
            }
        }
    }

    static byte[] encode(String tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] t = ByteUtils2.fromHex(tag);
        out.write(t, 0, t.length);
        if (value.length > 0xFF) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length & 0xFF);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /** One entry of a data object list: the tag and the length it asks for. */
    static byte[] tagLength(String tag, int length) {
        byte[] t = ByteUtils2.fromHex(tag);
        byte[] out = new byte[t.length + 1];
        System.arraycopy(t, 0, out, 0, t.length);
        out[t.length] = (byte) length;
        return out;
    }

    /**
     * The values a data object list asks for, each cut or left-padded with zeros to its length;
     * what the terminal does not hold is sent as zeros.
     */
    static byte[] buildDol(byte[] dol, Map<String, byte[]> values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < dol.length) {
            int tagStart = i;
            if ((dol[i++] & 0x1F) == 0x1F) {
                while (i < dol.length && (dol[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            if (i >= dol.length) {
                break;
            }
            String tag = ByteUtils2.toHex(dol, tagStart, i - tagStart);
            int length = dol[i++] & 0xFF;
            byte[] value = values.get(tag);
            byte[] field = new byte[length];
            if (value != null) {
                int copy = Math.min(value.length, length);
                System.arraycopy(value, value.length - copy, field, length - copy, copy);
            }
            out.write(field, 0, length);
        }
        return out.toByteArray();
    }
}
