/*
 * Builds fixed-width fields by padding numbers or strings with a repeated pad string, and
 * tag-length-value text.
 */
package com.mf.mpos.util;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    public static String padNumber(int value, String padStr, int size, int mode) {
        return padString(String.valueOf(value), padStr, size, mode);
    }

    public static String padNumber(long value, String padStr, int size, int mode) {
        return padString(String.valueOf(value), padStr, size, mode);
    }

    /**
     * Length is counted in bytes from getBytesDefault, not in characters. padStr is added whole
     * each round, on the left for mode 0 and on the right for any other mode, so a multi-byte
     * padStr can overshoot size. A value already size long or longer comes back unchanged.
     */
    public static String padString(String value, String padStr, int size, int mode) {
        int valueLength = getBytesDefault(value).length;
        int padLength = getBytesDefault(padStr).length;
        while (valueLength < size) {
            if (mode == 0) {
                value = padStr + value;
            } else {
                value = value + padStr;
            }
            valueLength += padLength;
        }
        return value;

    }

    public static byte[] getBytesDefault(String value) {
        byte[] bytes = null;
        try {
            bytes = value.getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Outputs tag, then value's character count left-padded with "0" by padNumber to lengthBytes,
     * then value. A null or empty value gives "" with no tag.
     */
    public static String lengthPrefixed(String tag, String value, int lengthBytes){
        StringBuilder buf = new StringBuilder();
        if (value == null || value.length() <= 0) {
            return "";
        }
        buf.append(tag);
        buf.append(StringUtils.padNumber(value.length(), "0", lengthBytes, 0));
        buf.append(value);
        return buf.toString();
    }


}
