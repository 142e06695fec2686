/*
 * Encryption and checksum callbacks handed to the encrypted calls of MifareCardOperations.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public interface MifareCipher {
    byte[] encrypt(byte[] data, int length);

    int computeChecksum(byte[] data, int length);
}
