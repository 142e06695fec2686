/*
 * Byte, hex and map helpers matching those at the top of ByteUtils2. Map values are held as byte
 * arrays, so putByte/getByteValue and putString/getStringValue work in pairs. Here bytesToHex
 * takes an explicit length and has no null check.
 */
package com.mf.mpos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class HexUtils {

    private static byte[] toByteArray(byte b) {
        byte[] array = new byte[1];
        array[0] = b;
        return array;
    }


    private static byte[] encodeString(String str, String charset) {
        Charset f = Charset.forName(charset);
        return str.getBytes(f);
    }


    public static byte[] stringToBytes(String s) {
        return encodeString(s, "");
    }

    private static byte firstByte(byte[] bytes) {

        return bytes[0];
    }

    private static String decodeString(byte[] data, String charset) {
        Charset f = Charset.forName(charset);
        return new String(data, f);
    }


    private static String bytesToString(byte[] data) {
        return decodeString(data, "");
    }

    /**
     * Null input, odd length or a non-hex digit gives null. Otherwise each digit pair becomes one
     * byte: "0C" gives (0<<4)+12 = 12.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }

        if (hex.length() % 2 != 0) {
            return null;
        }

        byte result[] = new byte[hex.length() / 2];

        for (int i = 0; i < hex.length()/2; i++) {

            char c = hex.charAt(i*2);
            char c2 = hex.charAt(i*2+1);

            byte hexDecVal1 = hexDigitValue(c);
            byte hexDecVal2 = hexDigitValue(c2);

            if (hexDecVal1 < 0 || hexDecVal2 < 0) {
                return null;
            }

            result[i] = (byte)((hexDecVal1 << 4) + hexDecVal2);
        }

        return result;
    }

    /**
     * Any character outside 0-9, a-f and A-F maps to -1, which is the value hexToBytes rejects;
     * 'F' gives 10+5 = 15.
     */
    public static byte hexDigitValue(char c) {
        byte result = 0;
        if (c >= '0' && c <= '9') {
            result = (byte) (c-0x30);
        } else if (c >= 'a' && c <= 'f') {
            result = (byte) (10 + c - 'a');
        } else if (c >= 'A' && c <= 'F') {
            result = (byte) (10 + c - 'A');
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Output follows list order. A null element throws NullPointerException, and the IOException
     * handler, which would leave null, exists only because write(byte[]) declares it.
     */
    public static byte[] concatBytesList(List<byte[]> list) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] result = null;
        try {
            for (byte[] temp : list) {
                output.write(temp);
            }
            output.flush();
            result = output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * A non-byte[] value under key throws ClassCastException at the cast.
     */
    public static String getStringValue(Map<String, Object> apdu, String key) {
        byte[] value = (byte[])apdu.get(key);
        return bytesToString(value);
    }

    public static byte[] getBytesValue(Map<String, Object> apdu, String key) {
        return (byte[])apdu.get(key);
    }

    /**
     * An empty stored array throws ArrayIndexOutOfBoundsException in firstByte.
     */
    public static byte getByteValue(Map<String, Object> apdu, String key) {
        byte[] value = (byte[])apdu.get(key);
        return firstByte(value);
    }

    public static void putString(Map<String, Object> apdu, String key, String value) {
        byte[] b = stringToBytes(value);
        apdu.put(key, b);
    }

    public static void putBytes(Map<String, Object> apdu, String key, byte[] value) {
        apdu.put(key, value);
    }

    public static void putByte(Map<String, Object> apdu, String key, byte value) {
        apdu.put(key, toByteArray(value));
    }

    /**
     * Each of the first length bytes becomes two upper-case digits and a space, including after
     * the last one: {0x01, 0xAB} with length 2 gives "01 AB ".
     */
    public static String bytesToHexWithSpaces(byte[] b, int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex.toUpperCase() + " ";
        }
        return result;
    }

    /**
     * Covers only the first length bytes, with no separator: {0x01, 0xAB, 0x00} with length 2
     * gives "01AB". A null array or a length past its end throws.
     */
    public static String bytesToHex(byte[] b, int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex.toUpperCase();
        }
        return result;
    }
}
