/*
 * Loads one key into the PIN pad and reads back a check value through the shared PinpadBinder. A
 * failed load is logged and rethrown as a CryptoDeviceException with the SMAC error code. A single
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
 * Handler for SMAC key operation.
 *
 */
public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = SMACKeyOperationHandler.class.getSimpleName();

    private static SMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final PinpadBinder pinPad;


    /**
     * Lazily creates the shared instance with double-checked locking; a pinPad passed after the
     * first call is ignored.
     */
    public static SMACKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private SMACKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }


    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        String keyValueHex = ByteUtils2.toHex(key);
        try {
            // Loaded with loadMacKeyByArea, whereas the MMAC and MPIN handlers use
            // loadMainKeyWithKcvByArea.
            pinPad.loadMacKeyByArea(2, 2, keyValueHex, null);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));

            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // The check value is read with (2, 4), while the key is loaded with (2, 2).
        return EncryptionUtils.calcKCV(pinPad, 2, 4);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {

        // Formats the check value with the inherited bytesToString.
        return bytesToString(getKeyKcv());
    }


}
