/*
 * Static helpers that convert between hex text, byte arrays and strings, join and slice byte
 * arrays, and store fields in a String-to-Object map whose values are byte arrays. The map
 * accessors work in pairs: putByte and putString wrap values as byte[] so that getByteValue and
 * getStringValue can unwrap them, and each getter casts the stored value to byte[]. The other
 * methods stand alone: formatting hundredths as an amount, masking text against a pattern, and
 * reading a stream or buffer to its end.
 */
package com.mf.mpos.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ByteUtils2 {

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

    /**
     * Reads index 0, so an empty array throws ArrayIndexOutOfBoundsException and a null array
     * throws NullPointerException.
     */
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
     * Decodes two hex digits per byte, high nibble first. Null input, odd length or any non-hex
     * character gives null rather than a partial array. For "1AFF": '1' is 1 and 'A' is 10, so
     * (1<<4)+10 = 26 = 0x1A, and "FF" gives 255, stored as byte -1.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }

        if (hex.length() % 2 != 0) {
            return null;
        }

        byte result[] = new byte[hex.length() / 2];

        for (int i = 0; i < hex.length() / 2; i++) {

            char c = hex.charAt(i * 2);
            char c2 = hex.charAt(i * 2 + 1);

            byte hexDecVal1 = hexDigitValue(c);
            byte hexDecVal2 = hexDigitValue(c2);

            if (hexDecVal1 < 0 || hexDecVal2 < 0) {
                return null;
            }

            result[i] = (byte) ((hexDecVal1 << 4) + hexDecVal2);
        }

        return result;
    }

    /**
     * Accepts both letter cases and returns -1 for anything else, which hexToBytes treats as
     * rejection. '7' gives 0x37-0x30 = 7 and 'c' gives 10+2 = 12.
     */
    public static byte hexDigitValue(char c) {
        byte result = 0;
        if (c >= '0' && c <= '9') {
            result = (byte) (c - 0x30);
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
     * Writes the arrays in list order, and an empty list gives an empty array. A null element
     * throws NullPointerException out of the loop. The IOException catch is there only because
     * OutputStream.write(byte[]) declares it; if it fired, null would be returned.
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
     * The stored value must be a byte[], or the cast throws ClassCastException. The bytes are then
     * decoded through bytesToString.
     */
    public static String getStringValue(Map<String, Object> apdu, String key) {
        byte[] value = (byte[]) apdu.get(key);
        return bytesToString(value);
    }

    public static byte[] getBytesValue(Map<String, Object> apdu, String key) {
        return (byte[]) apdu.get(key);
    }

    /**
     * Returns only the first byte of the stored array, which matches putByte storing a one-element
     * array.
     */
    public static byte getByteValue(Map<String, Object> apdu, String key) {
        byte[] value = (byte[]) apdu.get(key);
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
     * Formats only the first length bytes, each as two upper-case digits plus a space, so the
     * result ends in a space: {0x0A, 0xFF} with length 2 gives "0A FF ". A length above b.length
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String bytesToHexWithSpaces(byte[] b, int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF stops sign extension; without it, byte -1 would print as ffffffff.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex.toUpperCase() + " ";
        }
        return result;
    }

    /**
     * Null gives an empty string. Each byte becomes two upper-case digits with no separator, so
     * {0x0A, 0xFF} gives "0AFF".
     */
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
     * System.arraycopy throws IndexOutOfBoundsException when start + length runs past the end of
     * src.
     */
    public static byte[] copyRange(byte[] src, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(src, start, result, 0, length);
        return result;
    }

    /**
     * Returns the bytes between position and limit and moves position to limit. A read-only buffer
     * gets null, and its position stays unchanged.
     */
    public static byte[] readRemaining(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.limit() - buffer.position()];
        if (buffer.isReadOnly()) {
            return null;
        } else {
            buffer.get(bytes);
            return bytes;
        }
    }

    /**
     * Folds left through concat, starting from null. No arguments give null, and null or empty
     * parts add nothing.
     */
    public static byte[] concatAll(byte[]... list) {
        if (list == null) {
            return null;
        }
        byte[] result = null;
        for (int i = 0; i < list.length; i++) {
            result = concat(result, list[i]);
        }
        return result;
    }

    /**
     * Allocates a new array only when both sides are non-empty. Otherwise it returns one of the
     * arguments itself: a when b is null or empty, else b, which may itself be null or empty.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        if (a != null && a.length != 0) {
            if (b != null && b.length != 0) {
                byte[] result = new byte[a.length + b.length];
                System.arraycopy(a, 0, result, 0, a.length);
                System.arraycopy(b, 0, result, a.length, b.length);
                return result;
            } else {
                return a;
            }
        } else {
            return b;
        }
    }

    /**
     * Reads the input as a count of hundredths: "12345" becomes 123.45, printed "123.45", and "5"
     * gives "0.05". Null or empty input gives "0.00", and non-numeric text throws
     * NumberFormatException.
     */
    public static String formatAmount(String in) {
        if (in == null || in.isEmpty()) {
            return "0.00";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        double d = Double.parseDouble(in) / 100.00;
        return df.format(d);
    }


    /**
     * Keeps the leading run of x/X in mask, plus a trailing part of mask, as visible data and puts
     * stars in between, stretched to fit data's length. With mask "XXXX****XXXX" and 16-character
     * data: prefixEnd = 4, suffixStart = 8 and maskEnd = 8 + (16 - 12) = 12. Characters 0-3 and
     * 12-15 stay, and 8 stars fill 4-11. A mask made only of x/X, or data too short for the kept
     * prefix and suffix, returns data unchanged.
     */
    public static String maskString(String data, String mask) {
        int prefixEnd = -1;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '*' || (mask.charAt(i) != 'x' && mask.charAt(i) != 'X')) {
                prefixEnd = i;
                break;
            }
        }

        if (prefixEnd == -1 || prefixEnd >= data.length()) {
            return data;
        }

        int suffixStart = prefixEnd + 1;
        for (int i = mask.length() - 1; i > suffixStart; i--) {
            if (mask.charAt(i) == '*' || (mask.charAt(i) != 'x' && mask.charAt(i) != 'X')) {
                suffixStart = i + 1;
                break;
            }
        }

        int dataSuffixIndex = mask.length() - suffixStart + prefixEnd;
        if (dataSuffixIndex >= data.length()) {
            return data;
        }
        StringBuilder result = new StringBuilder();
        result.append(data.substring(0, prefixEnd));

        // Moving suffixStart by the length difference leaves data with mask.length() - suffixStart
        // trailing characters after maskEnd.
        int maskEnd = suffixStart + (data.length() - mask.length());
        for (int i = prefixEnd; i < maskEnd; i++) {
            result.append("*");
        }

        if (maskEnd < data.length()) {
            result.append(data.substring(maskEnd));
        }
        return result.toString();
    }

    /**
     * Reads in 256-byte chunks until read returns -1 or 0, then returns all bytes collected. The
     * stream is not closed here.
     */
    public static final byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        while (true) {
            int bytesRead = input.read(buffer, 0, buffer.length);
            if (bytesRead <= 0) {
                break;
            }

            os.write(buffer, 0, bytesRead);
        }
        return os.toByteArray();
    }

    /**
     * Turns each pair of hex digits into one char with that code, so "4142" gives "AB". Odd length
     * throws StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
     */
    public static String hexToString(String in) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < in.length(); i += 2) {
            // 每两个十六进制字符转换为一个字符
            String hexChar = in.substring(i, i + 2);
            result.append((char) Integer.parseInt(hexChar, 16));
        }
        return result.toString();
    }

    /**
     * Gives the same text as bytesToHex, built in a StringBuilder and upper-cased once at the end.
     */
    public static String bytesToHexUpper(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                result.append('0');
            }
            result.append(hex);
        }
        return result.toString().toUpperCase();
    }
}
