/*
 * Converts between bytes and uppercase hex text. The int and short overloads first split a value
 * into big-endian bytes with toBytes, then hand them to the ranged toHexString, which writes
 * two-digit pairs separated by single spaces. fromHexString reads that same spaced layout back
 * into bytes. hexDump instead builds a multi-line view, eight bytes per line, each line followed
 * by its printable characters.
 */
package app.util;

import java.security.InvalidParameterException;

public class HexUtil2 {

    /**
     * Indexed by a nibble from 0 to 15, so output digits are always uppercase.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private HexUtil2() {
    }

    public static String hexDump(byte[] input) {
        return hexDump(input, 0, input.length);
    }

    /**
     * Generates a hex dump of eight bytes per line, each line followed by its
     * printable characters. Lines are terminated with newline characters.
     *
     * @param input
     *            source of the bytes to be hex dumped
     * @param offset
     *            reading starts after this number of bytes has been skipped
     * @param byteCount
     *            the number of bytes to read
     * @return the string representation
     */
    public static String hexDump(byte[] input, int offset, int byteCount) {
        StringBuilder result = new StringBuilder();
        final int columnCount = 8;
        byte[] row = new byte[columnCount];
        int col = 0;
        // With 10 bytes, the first eight are written, then at the ninth byte col reaches 8, so
        // that row's characters and a newline are appended before the ninth byte is written.
        for (int j = offset; j < offset + byteCount; j++) {
            if (col == columnCount) {
                for (int k = 0; k < columnCount; k++) {
                    // Only bytes 0x21 to 0x7D appear as characters; space, '~', control bytes and
                    // bytes 0x80 and above (negative as signed bytes) appear as '.'.
                    if (row[k] > 0x20 && row[k] < 0x7e) {
                        result.append(new String(row, k, 1));
                    } else {
                        result.append(".");
                    }
                }
                result.append("\n");
                col = 0;
            }
            // b >>> 4 widens a negative byte to int with sign extension, so the 0x0f mask is what
            // keeps the index in 0-15; 0xAB yields 'A' then 'B'.
            byte b = input[j];
            result.append(HEX_DIGITS[(b >>> 4) & 0x0f]);
            result.append(HEX_DIGITS[b & 0x0f]);
            result.append(" ");
            row[col] = b;
            col++;
        }
        // Pads the last line by three spaces per missing byte so its characters line up with full
        // lines; 10 bytes leave col at 2, giving 18 spaces. The result has no trailing newline.
        for (int j = 0; j < columnCount - col; j++) {
            result.append("   ");
        }
        for (int j = 0; j < col; j++) {
            if (row[j] > 0x20 && row[j] < 0x7e) {
                result.append(new String(row, j, 1));
            } else {
                result.append(".");
            }
        }
        return result.toString();
    }



    public static String toHexString(byte b) {
        return toHexString(toBytes(b));
    }

    public static String toHexString(byte[] array) {
        return toHexString(array, 0, array.length);
    }

    public static String toHexString(byte[] array, int offset, int length) {
        // Two digits per byte plus one separator between bytes: 3 bytes need 8 chars, and length 0
        // yields an empty string.
        char[] buf = new char[length > 0 ? length * 3 - 1 : 0];
        int bufIndex = 0;
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                buf[bufIndex++] = ' ';
            }
            byte b = array[i];
            buf[bufIndex++] = HEX_DIGITS[(b >>> 4) & 0x0F];
            buf[bufIndex++] = HEX_DIGITS[b & 0x0F];
        }
        return new String(buf);
    }

    /**
     * Big-endian, so 258 becomes "00 00 01 02".
     */
    public static String toHexString(int i) {
        return toHexString(toBytes(i));
    }

    public static String toHexString(short s) {
        return toHexString(toBytes(s));
    }

    public static byte[] toBytes(byte n) {
        byte[] b = new byte[1];
        b[0] = n;
        return b;
    }

    public static byte[] toBytes(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n >> 24 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[3] = (byte) (n & 0xff);
        return b;
    }

    public static byte[] toBytes(short n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n & 0xff);
        return b;
    }

    private static int charToNibble(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'A' && c <= 'F') {
            return (c - 'A') + 10;
        } else if (c >= 'a' && c <= 'f') {
            return (c - 'a') + 10;
        }
        throw new InvalidParameterException("Invalid hex char '" + c + "'");
    }

    public static byte[] fromHexString(String hexString) {
        int len = hexString.length();
        // Expects "XX XX" spacing, where n bytes take 3n-1 chars, so (len+1)/3 recovers n: "0A FF"
        // has length 5 and gives 2 bytes. The separator characters are skipped, not checked.
        byte[] bytes = new byte[(len + 1) / 3];
        for (int i = 0; i < len; i += 3) {
            bytes[i / 3] = (byte) ((charToNibble(hexString.charAt(i)) << 4) | charToNibble(hexString.charAt(i + 1)));
        }
        return bytes;
    }
}
