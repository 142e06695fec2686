/*
 * Hands out a new eight-byte zero block on each call, for check-value computations.
 */
package com.ralritro.usb.cryptodevice;

public class CryptoUtils {

    synchronized static byte[] zeroBlock() {
        return new byte[]{0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00};
    }

}
