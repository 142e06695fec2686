package com.dorvovan.common;

import java.nio.charset.Charset;
import java.util.Locale;

// 字节与十六进制 / 文本之间的转换
public final class ByteUtils2 {
    private static final Charset TEXT = Charset.forName("GBK");
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private ByteUtils2() {
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String toHex(byte[] data) {
        return bytesToHex(data);
    }

    public static String toHexString(byte[] data) {
        return bytesToHex(data);
    }

    public static String bytesToHexString(byte[] data) {
        return bytesToHex(data);
    }

    public static String j(byte[] data) {
        return bytesToHex(data);
    }

    public static String toHex(byte b) {
        return byteToHex(b);
    }

    public static String byteToHex(byte b) {
        return String.format(Locale.US, "%02X", b & 0xFF);
    }

    public static String b(byte b) {
        return byteToHex(b);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        String s = hex.replace(" ", "");
        if ((s.length() & 1) != 0) {
            s = "0" + s;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    public static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] e(String hex) {
        return hexToBytes(hex);
    }

    // Text of a buffer the driver fills: it ends at the first zero byte
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return "";
        }
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, TEXT);
    }

    public static byte[] stringToBytes(String text) {
        return text == null ? null : text.getBytes(TEXT);
    }

    public static String bytesToAscii(byte[] data) {
        return data == null ? "" : new String(data, ASCII);
    }

    public static String toAsciiString(byte[] data) {
        return bytesToAscii(data);
    }

    public static byte[] asciiToBytes(String text) {
        return text == null ? null : text.getBytes(ASCII);
    }

    public static byte[] toAscString2Bytes2(String text) {
        return asciiToBytes(text);
    }

    public static byte[] h(String text) {
        return asciiToBytes(text);
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] toBytes(short value) {
        return shortToBytes(value);
    }

    public static byte[] a(int length) {
        return shortToBytes((short) length);
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] d(int value) {
        return intToBytes(value);
    }

    public static int i(byte[] data) {
        int v = 0;
        for (byte b : data) {
            v = (v << 8) | (b & 0xFF);
        }
        return v;
    }

    public static String formatBytes(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < data.length; k++) {
            if (k > 0) {
                sb.append(' ');
            }
            sb.append(byteToHex(data[k]));
        }
        return sb.toString();
    }

    public static String toHexDump(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < data.length; k += 16) {
            byte[] line = new byte[Math.min(16, data.length - k)];
            System.arraycopy(data, k, line, 0, line.length);
            sb.append(String.format(Locale.US, "%04X: ", k)).append(formatBytes(line)).append('\n');
        }
        return sb.toString();
    }

    public static String l(byte[] data) {
        return toHexDump(data);
    }

    public static byte[] xor(byte[] left, byte[] right) {
        if (left == null || right == null || left.length != right.length) {
            return null;
        }
        byte[] out = new byte[left.length];
        for (int k = 0; k < out.length; k++) {
            out[k] = (byte) (left[k] ^ right[k]);
        }
        return out;
    }

    private static byte[] xorBlock(byte[] left, byte[] right, int size) {
        if (left == null || right == null || left.length < size || right.length < size) {
            return null;
        }
        byte[] out = new byte[size];
        for (int k = 0; k < size; k++) {
            out[k] = (byte) (left[k] ^ right[k]);
        }
        return out;
    }

    public static byte[] xor8(byte[] left, byte[] right) {
        return xorBlock(left, right, 8);
    }

    public static byte[] d(byte[] left, byte[] right) {
        return xor8(left, right);
    }

    public static byte[] xor16(byte[] left, byte[] right) {
        return xorBlock(left, right, 16);
    }

    public static byte[] c(byte[] left, byte[] right) {
        return xor16(left, right);
    }
}
