/*
 * Loads one key into the PIN pad and reads back its check value through the shared PinpadBinder. A
 * failed load is logged and rethrown as a CryptoDeviceException with the MPIN error code. A single
 * lazily created instance is shared.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import app.util.codec.ByteUtils2;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.basewin.services.PinpadBinder;

/**
 *
 * Handler for MPIN key operation.
 *
 */
public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = MPINKeyOperationHandler.class.getSimpleName();

    private static MPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final PinpadBinder pinPad;


    /**
     * Lazily creates the shared instance under a lock; a pinPad passed after the first call is
     * ignored.
     */
    public static MPINKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private MPINKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;

    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        String keyValueHex = ByteUtils2.toHex(key);
        try {
            // Uses the same load method as the MMAC key but with (2, 3). OnlinePinEntryHandler
            // also uses (2, 3) when it starts PIN input without DUKPT.
            pinPad.loadMainKeyWithKcvByArea(2, 3, keyValueHex, null);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));

            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Reads the check value with (2, 3), the same pair used when the key was loaded.
        return EncryptionUtils.calcKCV(pinPad, 2, 3);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }


}
