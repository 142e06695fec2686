/*
 * Loads one work key into the pinpad service through a single shared instance. saveKey forwards
 * the raw bytes in one call and turns the service's RemoteException into a CryptoDeviceException
 * with NOT_LOADED_DK, so callers handle only one exception type.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = "DKKeyOperationHandler";

    private static DKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    /**
     * Lazily creates the one shared instance with double-checked locking. Only the pinpad passed
     * on the first call is kept, and arguments on later calls are ignored.
     */
    public static DKKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private final AidlPinpad pinPad;

    private DKKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Save DK key
     */
    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        try {
            // Unlike saveKey in the KLK, MMAC and MPIN handlers, there is no null check here:
            // keyData goes to the service exactly as given.
            pinPad.loadWorkKey(6, 2, 2, keyData, null);
        } catch (RemoteException e) {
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
}
