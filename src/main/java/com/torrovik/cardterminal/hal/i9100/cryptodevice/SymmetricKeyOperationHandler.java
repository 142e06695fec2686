/*
 * Singleton around the SDK pin pad for one symmetric key, stored with loadMainKey at index 9.
 * encrypt and decrypt both run calculateDes on index 9, and they differ only in the first
 * argument, 0 for encrypt and 1 for decrypt. Each SDK exception or nonzero result becomes a
 * CryptoDeviceException with a key-specific error code.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {

    private static final String TAG = "SymmetricKeyOperationHandler";

    private static SymmetricKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinPadProviderImpl pinPad;

    /**
     * The pinPad from the first call is kept; later arguments are ignored.
     */
    public static SymmetricKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SymmetricKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private SymmetricKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        boolean is_loadEncKey;
        try {
            // Index 9 is also the key index that encrypt and decrypt pass to calculateDes.
            is_loadEncKey = pinPad.loadMainKey(9, key, null);
        }
        catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
        if (!is_loadEncKey) {
            Logger.instance().e(TAG, String.format("Failed load symKey=%b", is_loadEncKey));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        byte[] decrypt;
        int encResult;
        try {
            // The output buffer has the same length as the input, so 16 bytes in gives 16 bytes
            // out. The buffer named decrypt receives the encrypted data here. A null data array
            // throws inside the try and is reported as CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA.
            decrypt = new byte[data.length];
            encResult = pinPad.calculateDes(0, 1, 0, 9, data, decrypt);
        }
        catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }

        // Only a result code of 0 returns the buffer; any other code is logged and thrown.
        if (encResult == 0) {
            return decrypt;
        }
        else {
            Logger.instance().e(TAG, String.format("Failed encryptDataBySymmetricKey, result=%d", encResult));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        byte[] decrypt;
        int decResult;
        try {
            decrypt = new byte[data.length];
            // Mirrors encrypt with first argument 1. The output has the input's length, and null
            // input or any SDK exception becomes CANNOT_DECRYPT_SYMMETRIC_KEY_DATA.
            decResult = pinPad.calculateDes(1, 1, 0, 9, data, decrypt);
        }
        catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }

        if (decResult == 0) {
            return decrypt;
        }
        else {
            Logger.instance().e(TAG, String.format("Failed decryptDataBySymmetricKey, result=%d", decResult));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
    }
}
