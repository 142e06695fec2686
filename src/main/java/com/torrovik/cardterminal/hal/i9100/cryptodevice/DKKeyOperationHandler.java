/*
 * Manages pinpad key slot KeyManager.DK_KEY. saveKey loads raw key bytes into it with loadWorkKey,
 * and encrypt and decrypt run DES in ECB mode under that slot through calculateDes. One
 * process-wide instance is bound to the PinPadProviderImpl given on the first getInstance call,
 * and KeyManager places that same instance in two positions. A pinpad failure, thrown or reported,
 * is logged and turned into a CryptoDeviceException with one error code per operation.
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

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher {

    private static final String TAG = DKKeyOperationHandler.class.getSimpleName();

    private static DKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Double-checked creation under instanceLock. Once the instance exists the pinPad argument is
     * ignored, so a later call with another provider still gets the handler bound to the first
     * one.
     */
    public static DKKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DKKeyOperationHandler(pinPad);
                }
            }
        }

        return ourInstance;
    }

    private final PinPadProviderImpl pinPad;

    private DKKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] dkKey) throws CryptoDeviceException {
        boolean loadWorkKeyResult;
        // Loads the key with first argument 4, the same value encrypt, decrypt and calcKCV pass
        // for slot DK_KEY. An exception is logged with its stack trace and only NOT_LOADED_DK is
        // passed on; a false return is treated the same way.
        try {
            final int PIED = 2;
            loadWorkKeyResult = this.pinPad.loadWorkKey(4, PIED, KeyManager.DK_KEY, dkKey, null);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        }
        if (!loadWorkKeyResult) {
            Logger.instance().e(TAG, String.format("Failed load dkKey=%b", loadWorkKeyResult));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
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
        int encryptResult;

        final int ENCRYPTION = 0;
        final int ECB = 1;
        // The output buffer is sized to the input and filled in place by calculateDes, which
        // reports success with 0. A null data array fails here with NullPointerException, before
        // the try block that maps errors to CANNOT_ENCRYPT_DATA.
        byte[] output = new byte[data.length];
        try {
            encryptResult = this.pinPad.calculateDes(ENCRYPTION, ECB, 4, KeyManager.DK_KEY, data, output);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
        if (encryptResult != 0) {
            Logger.instance().e(TAG, String.format("Failed encrypt data, result=%d", encryptResult));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        } else {
            return output;
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        int decryptResult;

        final int DECRYPTION = 1;
        final int ECB = 1;
        // Mirrors encrypt with first argument 1 instead of 0. The output is again sized to the
        // input, and a nonzero status or a thrown exception becomes CANNOT_DECRYPT_DATA.
        byte[] output = new byte[data.length];
        try {
            decryptResult = this.pinPad.calculateDes(DECRYPTION, ECB, 4, KeyManager.DK_KEY, data, output);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
        if (decryptResult != 0) {
            Logger.instance().e(TAG, String.format("Failed decrypt data, result=%d", decryptResult));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        } else {
            return output;
        }
    }
}
