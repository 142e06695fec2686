/*
 * Keeps one shared handler that loads a temporary key into the PIN pad and reads back its KCV.
 * getInstance builds the instance with the first PinPadProviderImpl it is given. saveKey sends the
 * key through loadMainKey, getKeyKcv computes the KCV through EncryptionUtils, and getKeyKcvStr
 * formats that result with the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private final static String TAG = "TempKeyOperationHandler";

    private static TempKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinPadProviderImpl pinPad;

    /**
     * Double-checked locking creates the instance once, so calls after the first ignore their
     * pinPad argument and return the existing handler.
     */
    public static TempKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new TempKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private TempKeyOperationHandler(PinPadProviderImpl pinPad) {
        super();
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // An exception from loadMainKey and a false result both surface as NOT_LOADED_TEMP_KEY;
        // for the exception, its stack trace is logged first.
        boolean success;
        try {
            success = pinPad.loadMainKey(8, key, null);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }

        if (!success) {
            Logger.instance().e(TAG, String.format("Failed load tempKey=%b", success));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.calcKCV(pinPad, 1);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
