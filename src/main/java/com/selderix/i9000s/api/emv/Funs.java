package com.selderix.i9000s.api.emv;

import java.io.UnsupportedEncodingException;

/**
 * Byte, hex, BCD and TLV helpers of the EMV kernels. Hex strings are upper case; TLV strings are
 * hex strings of tag, length and value.
 */
public class Funs {
    private static long timerEnd;

    /**
     * Packs ascLen hex characters of asc into bcd, two per byte.
     */
    public static void AscToBcd(byte[] bcd, byte[] asc, int ascLen) {
        for (int i = 0; i < ascLen && i / 2 < bcd.length; i += 2) {
            int hi = nibble(asc[i]);
            int lo = i + 1 < ascLen ? nibble(asc[i + 1]) : 0;
            bcd[i / 2] = (byte) ((hi << 4) | lo);
        }
    }

    /**
     * Writes ascLen hex characters for the bytes of bcd into asc.
     */
    public static void BcdToAsc(byte[] asc, byte[] bcd, int ascLen) {
        final byte[] digits = "0123456789ABCDEF".getBytes();
        for (int i = 0; i < ascLen && i < asc.length; i++) {
            int b = bcd[i / 2] & 0xFF;
            asc[i] = digits[(i % 2 == 0) ? (b >> 4) : (b & 0x0F)];
        }
    }

    private static int nibble(byte c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        return 0;
    }

    /**
     * Big-endian value of the bytes.
     */
    public static int BytesToInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * A decimal number as eight hex digits (a four-byte binary field).
     */
    public static String DecNumStrToHexNumStr(String dec) {
        if (dec == null || dec.trim().isEmpty()) {
            return "00000000";
        }
        return String.format("%08X", Long.parseLong(dec.trim()));
    }

    /**
     * Tag, BER length and value, all as hex.
     */
    public static String New_TLV(String tag, String value) {
        int len = value.length() / 2;
        String l;
        if (len < 0x80) {
            l = String.format("%02X", len);
        } else if (len < 0x100) {
            l = String.format("81%02X", len);
        } else {
            l = String.format("82%04X", len);
        }
        return tag + l + value;
    }

    public static void SleepMS(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * An amount string in minor units ("1250") or with a decimal point ("12.50") as minor units.
     */
    public static long StrAmtToLong(String amount) {
        if (amount == null) {
            return 0;
        }
        String s = amount.trim();
        if (s.isEmpty()) {
            return 0;
        }
        int dot = s.indexOf('.');
        if (dot < 0) {
            return Long.parseLong(s);
        }
        String cents = (s.substring(dot + 1) + "00").substring(0, 2);
        String units = s.substring(0, dot);
        return (units.isEmpty() ? 0 : Long.parseLong(units)) * 100 + Long.parseLong(cents);
    }

    public static byte[] StrToHexByte(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        String s = hex.replace(" ", "");
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /**
     * The value of the first tag in a TLV hex string, or "" when the tag is not there.
     */
    public static String TLV_Find(String tag, String tlv) {
        if (tag == null || tlv == null) {
            return "";
        }
        String want = tag.toUpperCase();
        String s = tlv.toUpperCase();
        int i = 0;
        try {
            while (i + 4 <= s.length()) {
                int t0 = Integer.parseInt(s.substring(i, i + 2), 16);
                int tagEnd = i + 2;
                if ((t0 & 0x1F) == 0x1F) {
                    while (true) {
                        int tb = Integer.parseInt(s.substring(tagEnd, tagEnd + 2), 16);
                        tagEnd += 2;
                        if ((tb & 0x80) == 0) {
                            break;
                        }
                    }
                }
                String t = s.substring(i, tagEnd);
                int l = Integer.parseInt(s.substring(tagEnd, tagEnd + 2), 16);
                int valStart = tagEnd + 2;
                if (l > 0x80) {
                    int n = l & 0x7F;
                    l = Integer.parseInt(s.substring(valStart, valStart + 2 * n), 16);
                    valStart += 2 * n;
                }
                int valEnd = valStart + 2 * l;
                if (valEnd > s.length()) {
                    return "";
                }
                if (t.equals(want)) {
                    return s.substring(valStart, valEnd);
                }
                i = valEnd;
            }
        } catch (RuntimeException malformed) {
            return "";
        }
        return "";
    }

    public static String bytes2HexString(byte[] data, int len) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String bytesToHexString(byte[] data) {
        return data == null ? "" : bytes2HexString(data, data.length);
    }

    public static void startTimer(long ms) {
        timerEnd = System.currentTimeMillis() + ms;
    }

    /**
     * 0 once the time of the last startTimer has passed, 1 before.
     */
    public static int checkTimer() {
        return System.currentTimeMillis() >= timerEnd ? 0 : 1;
    }

    /**
     * Hex string to the text it encodes (one character per byte).
     */
    public static String convertHexToString(String hex) {
        if (hex == null) {
            return "";
        }
        try {
            return new String(StrToHexByte(hex), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Index of the first subLen bytes of sub in src[start, end), or -1.
     */
    public static int findSub(byte[] src, int start, int end, byte[] sub, int subLen) {
        for (int i = start; i + subLen <= end && i + subLen <= src.length; i++) {
            int j = 0;
            while (j < subLen && src[i + j] == sub[j]) {
                j++;
            }
            if (j == subLen) {
                return i;
            }
        }
        return -1;
    }

    public static void memcpy(byte[] dst, byte[] src, int len) {
        System.arraycopy(src, 0, dst, 0, len);
    }
}
