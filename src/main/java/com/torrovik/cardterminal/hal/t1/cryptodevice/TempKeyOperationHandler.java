/*
 * Loads a temporary key into the remote pin pad service and reads back its check value, through
 * one lazily created shared instance. saveKey does nothing for null data. Service RemoteExceptions
 * in either operation become NOT_LOADED_TEMP_KEY.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "TempKeyOperationHandler";

    private static volatile TempKeyOperationHandler instance;
    private static final Object instanceLock = new Object();
    private final AidlPinpad pinPad;

    private TempKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Only the first call's pinPad is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static TempKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new TempKeyOperationHandler(pinPad);
                }
            }
        }
        return instance;
    }

    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        // A null key is a silent no-op, so no error reaches the caller and the stored key is left
        // untouched.
        if (keyData == null) {
            return;
        }
        try {
            pinPad.loadTEK(4, keyData, null);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            // Reads with arguments (14, 4) and keeps the first 3 bytes; a null result yields three
            // zero bytes.
            byte[] checkValue = pinPad.getKeyCheckValue(14, 4);
            byte[] data = new byte[3];
            if (checkValue != null){
                System.arraycopy(checkValue,0,data,0,3);
            }
            return data;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Formats the 3-byte check value with the inherited bytesToString.
        return bytesToString(getKeyKcv());
    }
}
