/*
 * Computes a MAC over a byte array as bytes or string; AbstractKeyManager uses one instance
 * regardless of key type.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface MACCalculator {

    byte[] calcMAC(byte[] bytes) throws CryptoDeviceException;

    String calcMACStr(byte[] bytes) throws CryptoDeviceException;
}
