/*
 * Converts between two-digit numbers and packed BCD bytes, computes an XOR checksum over a byte
 * prefix, and copies byte ranges into new arrays. Each method is static and stateless.
 */
package com.dorvafen.messaging;

import com.mf.mpos.util.HexUtils;

import java.util.Map;

public class MessageCodec {
    private static final String TAG = "MessageFactory";
    private static Map<String, Object> cache;

    //BCD码转byte
    public static byte bcdToByte(int num) {
        // Splits a value in the range 0 to 99 into decimal digits, e.g. 45 gives tens 4 and ones
        // 5, so (4 << 4) + 5 = 0x45; values above 99 do not yield valid BCD.
        int tens = num / 10;
        int ones = num - tens * 10;
        int digital = (tens << 4) + ones;
        return (byte) (digital & 0xFF);
    }

    //BCD byte转末两位
    public static byte decodeBcd(int num) {
        // Reverses the packing, e.g. 0x45 gives 4 * 10 + 5 = 45.
        int i = ((num & 0xF0) >> 4) * 10 + (num & 0x0F);
        return (byte) i;
    }

    private static int getPacketLength(byte[] buffer, int offset) {
        int result = 0;
        byte first = buffer[offset];
        //前两字节都为零时长度为2
        if (first == 0x00 && buffer[offset + 1] == 0x00) {
            return 2;
        }
        byte second = buffer[offset + 1];
        byte[] bytes = {};
        try {
            String hex = HexUtils.bytesToHex(bytes, 2);
            result = 2 + Integer.parseInt(hex);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @param buff 异或检验,通过循环异或，获得校验位
     */
    public static byte xorChecksum(byte[] buff, int psize) {
        byte bCHKSUM = 0;
        // Only the first psize bytes are folded in; psize 0 returns 0.
        for (int i = 0; i < psize; ++i) {
            bCHKSUM ^= buff[i];
        }
        return bCHKSUM;
    }

    /**
     * 复制字节
     *
     * @param buffer
     * @param offset
     * @param len
     * @return
     */
    private static byte[] copyBytes(byte[] buffer, int offset, int len) {
        if (len == 2 && buffer[offset] == 0x00 && buffer[offset + 1] == 0x00) {
            return (new byte[]{0x00, 0x00});
        } else {
            byte[] array = new byte[len];
            // Copies len bytes starting at offset into a new array; the caller must keep offset +
            // len within buffer.
            for (int i = offset, j = 0; i < offset + len; i++, j++) {
                array[j] = buffer[i];
            }
            return array;
        }
    }
}
