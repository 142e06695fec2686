/*
 * Declares storing a key and encrypting or decrypting byte arrays without any key index, each call
 * able to throw CryptoDeviceException.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface Tap2PhoneDKKeyOperationHandler {

    void saveKey(byte[] key) throws CryptoDeviceException;

    byte[] encrypt(byte[] data, boolean cryptoPadding) throws CryptoDeviceException;

    byte[] decrypt(byte[] data, boolean cryptoPadding) throws CryptoDeviceException;
}
