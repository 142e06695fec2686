/*
 * Wraps a pinpad key manager in one shared handler for a symmetric key kept at index 3, which it
 * loads and uses to encrypt or decrypt. getInstance creates the instance lazily with
 * double-checked locking, and the pinPad passed on any later call is ignored.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.pos.sdk.pinpad.KeyManagerImpl;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler
        implements KeyCipher, KeyStorageAccessor {

    private static final String TAG = SymmetricKeyOperationHandler.class.getSimpleName();
    private final KeyManagerImpl pinPad;
    private static SymmetricKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Only the pinPad from the first call is kept; later arguments have no effect once the
     * instance exists.
     */
    public static SymmetricKeyOperationHandler getInstance(KeyManagerImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SymmetricKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private SymmetricKeyOperationHandler(KeyManagerImpl pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Saves a symmetric key. All three pinpad load steps are always attempted.
     *
     * @param key symmetric key value.
     * @throws CryptoDeviceException if any of the load steps fails.
     */
    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        boolean ok = true;

        // Compound &= on booleans does not short-circuit. If loadTmk returns false, verifyTmk and
        // loadWorkKey still run, ok stays false, and the exception is thrown afterward.
        ok &= pinPad.loadTmk(3, key);
        ok &= pinPad.verifyTmk(3, key);
        ok &= pinPad.loadWorkKey(3, 3, key);

        if (!ok) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        return new byte[]{};
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        // Uses the key at index 3 and passes the data as it is, with no padding or length check
        // here. A null result from the pinpad is the only failure signal.
        final byte[] result = this.pinPad.encryptWithKey(3, data, false);
        if (result != null) {
            return result;
        } else {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        // Mirrors encrypt: same key index and flag, with a null result turned into a
        // decrypt-specific error.
        final byte[] result = this.pinPad.decryptWithKey(3, data, false);
        if (result != null) {
            return result;
        } else {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
    }
}
