/*
 * Converts between hex strings and byte arrays.
 */
package com.ralritro.usb;

public class HexCodec {

    public static byte[] hexToBytes( String src) {
        return hexToBytes(src, src.length());
    }

    /**
     * Left-pads src with '0' up to len rounded up to even, then turns each character pair into a
     * byte; lowercase letters are uppercased and 55 is subtracted, so 'A' gives 10. Example: "abc"
     * becomes "0abc", giving 0x0A and 0xBC. Characters are not validated, and the padded string
     * must have even length.
     */
    public static byte[] hexToBytes( String src,  int len) {
        int l = len % 2 != 0 ? len + 1 : len;
        while (src.length() < l) {
            src = "0" + src;
        }
        byte[] result = new byte[src.length() / 2];
        char[] chars = src.toCharArray();
        int pos = 0;
        for (int i = 0; i < chars.length; i += 2) {
             char c = chars[i];
             int value;
            if (c >= '0' && c <= '9') {
                value = (c - 48) << 4;
            } else {
                if (c >= 'a' && c <= 'f') {
                    chars[i] = (char) (c - 32);
                }
                value = (chars[i] - 55) << 4;
            }
            c = chars[i + 1];
            if (c >= '0' && c <= '9') {
                value += c - 48;
            } else {
                if (c >= 'a' && c <= 'f') {
                    chars[i + 1] = (char) (c - 32);
                }
                value += chars[i + 1] - 55;
            }
            result[pos] = (byte)value;
            pos++;
        }
        return result;
    }

    /**
     * Writes two hex digits per byte, high nibble first, and uppercases the result, so 0x0F gives
     * "0F".
     */
    public static  String bytesToHex( byte[] data,  int dataOffset,  int dataLength) {
         StringBuffer hex = new StringBuffer();
        for (int i = 0; i < dataLength; i++) {
            hex.append( Integer.toHexString((data[i + dataOffset] & 0xF0) >> 4));
            hex.append( Integer.toHexString(data[i + dataOffset] & 0x0F));
        }
        return hex.toString().toUpperCase();
    }
}
