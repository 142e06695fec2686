/*
 * Declares block-level card commands keyed by a short block number. It covers authentication with
 * and without a key index, resetting authentication, personalisation writes and their commit,
 * reads and writes that carry auth, encrypt and mac flags as ints, value operations, and deselect.
 * Version, signature and read results come back as byte arrays; every other call returns an int.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * Interface only. The meaning of each int result is left to the implementing class.
 */
public interface ApduChannel {
    byte[] getVersion();

    byte[] getOriginalitySignature();

    int authenticateFirst(short blockNum, byte[] keyData, int keyIndex);

    int authenticateNonFirst(short blockNum, byte[] keyData);

    int resetAuthentication();

    int writePerso(short blockNum, byte[] data);

    int commitPerso(int nMode);

    byte[] read(short blockNum, int blockCount, int auth, int encrypt, int mac);

    int write(short blockNum, int auth, int encrypt, int mac, byte[] data);

    int increment(short blockNum, int value, int mac, int auth);

    int decrement(short blockNum, int value, int mac, int auth);

    int transfer(short blockNum, int auth);

    int writeValue(short blockNum, int value);

    int readValue(short blockNum);

    int virtualCardSupportLast(byte[] challenge, byte[] key, char mode, byte[] challenge2, byte[] input, byte[] output);

    int deselect();
}
