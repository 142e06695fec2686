package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;

/**
 * Holds no key itself. Storing, encrypting and decrypting are all delegated to the key manager of
 * the crypto device given on first creation, always with KeyType.SYMMETRIC.
 */
public class CipherKeyAccessor extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {
    private static final String logTag = "m";
    private final BaseCryptoDevice cryptoDevice;
    private static CipherKeyAccessor instance;
    private static final Object lock = new Object();

    /**
     * cryptoDevice is used only on the first call. Later calls return the existing instance and
     * ignore their argument, even if it is a different device.
     */
    public static CipherKeyAccessor getInstance(BaseCryptoDevice cryptoDevice) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CipherKeyAccessor(cryptoDevice);
                }
            }
        }
        return instance;
    }

    private CipherKeyAccessor(BaseCryptoDevice cryptoDevice) {
        this.cryptoDevice = cryptoDevice;
    }

    /**
     * Saves the given data as a symmetric key in the crypto device's key manager.
     */
    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        // Exceptions from the key manager propagate unchanged.
        cryptoDevice.getKeyManager().saveKey(new KeyParams(KeyType.SYMMETRIC, data));
    }

    /**
     * Not implemented; logs an error.
     *
     * @return An empty array
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Returns an empty array rather than null; getKeyKcvStr returns null instead.
        Logger.instance().e(logTag, "getKeyKcv is not implemented");
        return new byte[0];
    }

    /**
     * Not implemented; logs an error.
     *
     * @return null
     */
    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.instance().e(logTag, "getKeyKcvStr is not implemented");
        return null;
    }

    /**
     * Encrypts the given data with the symmetric key.
     *
     * @param data Data to encrypt
     * @return The encrypted data
     * @throws CryptoDeviceException Throws a CryptoDeviceException if
     *                               something goes wrong
     */
    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        // The data travels inside KeyParams with KeyType.SYMMETRIC. Errors from the key manager
        // reach the caller as thrown.
        return cryptoDevice.getKeyManager().encrypt(new KeyParams(KeyType.SYMMETRIC, data));
    }

    /**
     * Decrypts the given data with the symmetric key.
     *
     * @param data Data to decrypt
     * @return The decrypted data
     * @throws CryptoDeviceException Throws a CryptoDeviceException if
     *                               something goes wrong
     */
    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        return cryptoDevice.getKeyManager().decrypt(new KeyParams(KeyType.SYMMETRIC, data));
    }
}
