package app.util.codec;

import java.util.ArrayList;

/**
 * Byte array helpers: plain upper-case hex (no separators), BCD packing, and searching and
 * splitting byte buffers.
 */
public final class ByteUtils2 {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private ByteUtils2() {
    }

    public static String toHex(byte b) {
        return toHex(new byte[]{b});
    }

    public static String toHex(byte[] data) {
        return toHex(data, 0, data.length);
    }

    public static String toHex(byte[] data, int offset, int length) {
        char[] out = new char[length * 2];
        for (int i = 0; i < length; i++) {
            int v = data[offset + i] & 0xFF;
            out[i * 2] = HEX_DIGITS[v >>> 4];
            out[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(out);
    }

    /**
     * Parses two hex digits per byte, either letter case. An odd length or a non-hex char throws
     * IllegalArgumentException.
     */
    public static byte[] fromHex(String hex) {
        int len = hex.length();
        if ((len & 1) != 0) {
            throw new IllegalArgumentException("Odd hex length: " + len);
        }
        byte[] out = new byte[len / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((nibble(hex.charAt(i * 2)) << 4) | nibble(hex.charAt(i * 2 + 1)));
        }
        return out;
    }

    private static int nibble(char c) {
        int v = Character.digit(c, 16);
        if (v < 0) {
            throw new IllegalArgumentException("Invalid hex char '" + c + "'");
        }
        return v;
    }

    /**
     * Packs the decimal digits of a non-negative value two per byte, most significant first. An odd
     * digit count gets a leading zero nibble, so 5 gives {0x05} and 12345 gives {0x01, 0x23, 0x45}.
     */
    public static byte[] decimalToBcd(long value) {
        String digits = Long.toString(value);
        if ((digits.length() & 1) != 0) {
            digits = "0" + digits;
        }
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (((digits.charAt(i * 2) - '0') << 4) | (digits.charAt(i * 2 + 1) - '0'));
        }
        return out;
    }

    /**
     * Returns the number of bytes before the run of zero bytes that ends the array, or -1 when the
     * last byte is not zero.
     */
    public static int findTrailingZeros(byte[] data) {
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        return end == data.length ? -1 : end;
    }

    public static boolean contains(byte[] data, char c) {
        for (byte b : data) {
            if (b == (byte) c) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsSequence(byte[] data, byte[] sequence) {
        return indexOf(data, sequence, 0) >= 0;
    }

    /**
     * Splits on each occurrence of the separator byte; the separators are dropped and a trailing
     * empty piece is not returned.
     */
    public static ArrayList<byte[]> split(byte[] data, char separator) {
        return splitBySequence(data, new byte[]{(byte) separator});
    }

    /**
     * Splits on each occurrence of the sequence; the sequences are dropped and a trailing empty
     * piece is not returned.
     */
    public static ArrayList<byte[]> splitBySequence(byte[] data, byte[] sequence) {
        ArrayList<byte[]> parts = new ArrayList<>();
        int start = 0;
        int idx;
        while ((idx = indexOf(data, sequence, start)) >= 0) {
            parts.add(copy(data, start, idx));
            start = idx + sequence.length;
        }
        if (start < data.length) {
            parts.add(copy(data, start, data.length));
        }
        return parts;
    }

    private static byte[] copy(byte[] data, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(data, from, out, 0, out.length);
        return out;
    }

    private static int indexOf(byte[] data, byte[] sequence, int from) {
        outer:
        for (int i = from; i <= data.length - sequence.length; i++) {
            for (int j = 0; j < sequence.length; j++) {
                if (data[i + j] != sequence[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
