package com.torrovik.asap.utils;

/**
 * CRC-16/ARC (polynomial 0x8005 reflected, initial value 0), as an unsigned 16-bit value.
 */
public final class Crc16 {

    private Crc16() {}

    public static int checksum(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc & 0xFFFF;
    }
}
