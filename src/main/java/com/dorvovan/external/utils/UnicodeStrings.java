package com.dorvovan.external.utils;

import java.util.Arrays;

public class UnicodeStrings {
    static public String escapeNonAscii(String str) {
        char[] arChar = str.toCharArray();
        StringBuffer buf = new StringBuffer();

        // Works per UTF-16 char, so a character outside the Basic Multilingual Plane is escaped as
        // two surrogate halves.
        for (int i = 0; i < str.length(); i++) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(arChar[i]);

            if (ub == Character.UnicodeBlock.BASIC_LATIN) {
                // ascii
                buf.append(arChar[i]);
            } else if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    && arChar[i] >= 0xFF01 && arChar[i] <= 0xFF5E) {
                // 全角半角字符
                int j = (int) arChar[i] - 65248;
                buf.append((char) j);
            } else {
                // 使用16进制，并加标识.
                String toHexString = Integer.toHexString(arChar[i]);
                buf.append(("\\u" + toHexString).toLowerCase());
            }
        }
        return buf.toString();
    }

    public static String unescapeJava(String str) {
        int i=0,len=str.length();
        char c;
        StringBuffer sb = new StringBuffer(len);
        while(i < len){
            c = str.charAt(i++);
            // A backslash as the last char makes the next charAt throw
            // StringIndexOutOfBoundsException; after a backslash any char other than u, t, r, n or
            // f is kept without the backslash, so \\ gives \ and \q gives q.
            if(c == '\\'){
                c = str.charAt(i++);
                if(c == 'u'){
                    // exactly four hex digits follow
                    int value = 0;
                    // Needs four more chars, and fewer throws StringIndexOutOfBoundsException;
                    // e.g. 00e9 builds value 0, 0, 14, then 233.
                    for (int n = 0; n < 4; n++) {
                        char h = str.charAt(i++);
                        if (h >= '0' && h <= '9') {
                            value = (value << 4) + h - '0';
                        } else if (h >= 'A' && h <= 'F') {
                            value = (value << 4) + 10 + h - 'A';
                        } else if (h >= 'a' && h <= 'f') {
                            value = (value << 4) + 10 + h - 'a';
                        } else {
                            throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    c = (char) value;
                }else if(c == 't'){
                    c = '\t';
                }else if(c == 'r'){
                    c = '\r';
                }else if(c == 'n'){
                    c = '\n';
                }else if(c == 'f'){
                    c = '\f';
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns null for null or odd-length input. Each little-endian 16-bit unit is re-encoded as
     * one to three UTF-8 bytes, e.g. E9 00 gives 0xE9, written as C3 A9. The buffer holds three
     * bytes for each unit.
     */
    public static String decodeUtf16LeBytes(byte[] data) {
        int index = 0;
        int i = 0;
        if (data == null || data.length % 2 != 0) {
            return null;
        }
        byte[] out = new byte[data.length / 2 * 3];
        for(i = 0; i < data.length; i+=2) {
            // Low byte first: bytes 2D 4E give 0x4E2D.
            int w1 = (data[i] & 0xFF) + ((data[i+1] & 0xFF) << 8);
            if(w1 < 0x80) {
                // Below 0x80 the low byte is already the UTF-8 form.
                out[index++] = data[i];
            } else if(w1 < 0x800){
                out[index++] = (byte) ((w1 >> 6) | 0xC0);
                out[index++] = (byte) ((w1 & 63) | 0x80);
            } else {
                // Surrogate halves are encoded one at a time as three bytes each rather than
                // combined into one four-byte sequence.
                out[index++] = (byte) ((w1 >> 12) | 0xE0);
                out[index++] = (byte) (((w1 & 4032) >> 6) | 0x80);
                out[index++] = (byte) ((w1 & 63) | 0x80);
            }
        }
        // Copies only the bytes written; new String uses the platform default charset, UTF-8 on
        // Android.
        return new String(Arrays.copyOf(out, index));
    }

}
