/*
 * Stores one key in the pinpad through loadTEK and reads back a three-byte check value for it, as
 * a single shared instance. Both paths map a RemoteException to NOT_LOADED_KCV_KLK_KEY.
 * getKeyKcvStr formats the bytes from getKeyKcv with the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = "KLKKeyOperationHandler";

    private static KLKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    /**
     * Only the pinpad from the first call is kept, and later arguments are ignored.
     */
    public static KLKKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private final AidlPinpad pinPad;

    private KLKKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Save TEK key
     */
    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        // A null key is ignored silently: nothing is loaded and no exception is thrown.
        if (keyData == null) return;

        try {
            pinPad.loadTEK(0, keyData, null);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            byte[] checkVal = pinPad.getKeyCheckValue(14, 0);
            // The result is always three bytes long. It holds the first three bytes of the
            // device's check value, or three zero bytes when the device returns null.
            byte[] kcvKey = new byte[3];
            if (checkVal != null) {
                System.arraycopy(checkVal, 0, kcvKey, 0, 3);
            }
            return kcvKey;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
