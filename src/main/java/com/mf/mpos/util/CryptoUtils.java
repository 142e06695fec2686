/*
 * Hex output of characters and of SHA-1 digests, PKCS#7-style block padding, and trimming of hex
 * frames whose last byte counts trailing bytes to drop.
 */
package com.mf.mpos.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    /**
     * Writes each char code as at least two lower-case hex digits: "AB" gives "4142".
     */
    public static String toCharCodes(String in) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < in.length(); i++) {
            Integer value = (int) in.charAt(i);
            sb.append(String.format("%02x", value));
        }
        return sb.toString();
    }


    /**
     * "SHA" is the standard JCA name for SHA-1, giving 40 upper-case hex digits. Null is returned
     * only if the algorithm is missing.
     */
    public static String sha1Hex(byte[] b) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA");
            md.update(b);
            return bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds 1 to size bytes, each holding the count: 13 bytes with size 8 get three 0x03, and 16
     * bytes get eight 0x08.
     */
    public static byte[] pkcs7Pad(byte[] data, int size) {
        int number = size - data.length % size;
        if (number == 0) {
            number = size;
        }
        byte[] result = new byte[data.length + number];
        System.arraycopy(data, 0, result, 0, data.length);
        for (int i = data.length; i < result.length; i++) {
            result[i] = (byte) number;
        }
        return result;
    }

    public static String bytesToHex(byte[] b) {
        if (b == null) {
            return "";
        }
        String result = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex.toUpperCase();
        }
        return result;
    }

    /**
     * The last byte n counts trailing bytes to drop, itself included, and the first byte is
     * dropped as well: "0A11223302" gives "1122".
     */
    public static String unwrapFrame(String hex) {
        int n = Integer.parseInt(hex.substring(hex.length() - 2), 16);
        hex = hex.substring(2, hex.length() - n * 2);
        return hex;
    }


    /**
     * Keeps the first byte: "1122330102" gives "112233".
     */
    public static String removeLengthTrailer(String hex) {
        int n = Integer.parseInt(hex.substring(hex.length() - 2), 16);
        hex = hex.substring(0, hex.length() - n * 2);
        return hex;
    }
}
