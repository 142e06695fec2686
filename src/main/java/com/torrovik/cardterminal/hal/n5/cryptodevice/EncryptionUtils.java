package com.torrovik.cardterminal.hal.n5.cryptodevice;

import java.util.Arrays;

/**
 * Provides helper data for key check value calculation
 */

public class EncryptionUtils {

    /**
     * Returns a new 8-byte zero block, one DES block, on every call, so callers may change it
     * freely.
     */
    static byte[] getZeroData() {
        byte[] result = new byte[8];
        Arrays.fill(result, (byte)0x00);

        return result;
    }

}
