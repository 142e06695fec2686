/*
 * Pads data to a whole number of 8-byte blocks before encryption.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

public class EncryptionUtils {
    private static final String TAG = "EncryptionUtils";

    /**
     * Always adds 1 to 8 bytes, each holding the pad count. For example, 13 bytes gain three 0x03
     * bytes to make 16, and 16 bytes gain a full block of eight 0x08 bytes.
     */
    static byte[] getPadding(byte[] dataByte) {
        int bufSize = 8 - dataByte.length % 8;
        byte[] paddingDataByte = new byte[dataByte.length + bufSize];

        System.arraycopy(dataByte, 0, paddingDataByte, 0, dataByte.length);

        for (int n = 0; n < bufSize; ++n) {
            paddingDataByte[dataByte.length + n] = (byte) bufSize;
        }

        return paddingDataByte;
    }
}
