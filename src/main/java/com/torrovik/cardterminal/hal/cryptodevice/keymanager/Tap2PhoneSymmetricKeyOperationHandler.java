/*
 * Declares key operations addressed by index: saveKey stores a key under an index. Encrypt and
 * decrypt take that index, a DataCallback, a flag for whether the callback is used, and a padding
 * flag.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public interface Tap2PhoneSymmetricKeyOperationHandler {

    void saveKey(byte[] key, Integer index) throws CryptoDeviceException;

    byte[] encrypt(byte[] data, Integer keyIndex, BaseKeystoreEncrypter.DataCallback dataCallback, boolean useCallback, boolean cryptoPadding) throws CryptoDeviceException;

    byte[] decrypt(byte[] data, Integer keyIndex, BaseKeystoreEncrypter.DataCallback dataCallback, boolean useCallback, boolean cryptoPadding) throws CryptoDeviceException;
}
