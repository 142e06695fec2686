/*
 * Encrypts or decrypts a whole byte array in one call; AbstractKeyManager holds one per cipher key
 * type.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface KeyCipher {

    byte[] encrypt(byte[] bytes) throws CryptoDeviceException;

    byte[] decrypt(byte[] bytes) throws CryptoDeviceException;
}
