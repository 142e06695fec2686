/*
 * Stores one key category's data and reports its KCV as bytes or a string; AbstractKeyManager
 * keeps one per stored type.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface KeyStorageAccessor {

    void saveKey(byte[] data) throws CryptoDeviceException;

    byte[] getKeyKcv() throws CryptoDeviceException;

    String getKeyKcvStr() throws CryptoDeviceException;
}
