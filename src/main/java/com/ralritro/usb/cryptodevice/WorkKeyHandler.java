/*
 * Writes a key into the PIN pad and encrypts or decrypts data with PPDes_Api, using one shared
 * instance created on first use. saveKey, encrypt and decrypt each turn a nonzero status into a
 * CryptoDeviceException with its own error code. The check-value methods only log and return an
 * empty array or null. Encrypt and decrypt each return a buffer the same length as their input.
 */
package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.ex.trans.api.PinpadApi;

import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_INDEX_3;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_MODE_2;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_USAGE_FLAG;

public class WorkKeyHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher {

    private static final String TAG = "a";
    private static WorkKeyHandler instance;
    private static final Object lock = new Object();

    /**
     * Double-checked creation under the lock gives concurrent first callers the same instance.
     */
    public static WorkKeyHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new WorkKeyHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // Same call as LogKeyHandler's, but with 2 and 2 where that class passes 2 and 1.
        int result = PinpadApi.PPWriteWKey_Api(2, 2, KEY_USAGE_FLAG, key);
        if (result != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        // Returns an empty array, not a check value.
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        // Returns null, so callers that format or compare this string must handle null.
        return null;
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        int result;
        // The output has the input's length; for example, 16 input bytes give 16 output bytes, and
        // null data throws at data.length.
        byte[] output = new byte[data.length];
        if ((result = PinpadApi.PPDes_Api(KEY_MODE_2, KEY_INDEX_3, 2, data, data.length, output)) == 0) {
            return output;
        } else {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
    }

    @Override
    public byte[] decrypt(byte[] dataToDecrypt) throws CryptoDeviceException {
        int result;
        byte[] output = new byte[dataToDecrypt.length];
        // Passes KEY_USAGE_FLAG as the second argument, where encrypt passes KEY_INDEX_3; a
        // nonzero status throws CANNOT_DECRYPT_DATA.
        if ((result = PinpadApi.PPDes_Api(KEY_MODE_2, KEY_USAGE_FLAG, KEY_MODE_2, dataToDecrypt, dataToDecrypt.length, output)) == 0) {
            return output;
        } else {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
    }
}
