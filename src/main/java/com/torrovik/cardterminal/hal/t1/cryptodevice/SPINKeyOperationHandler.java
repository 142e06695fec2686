/*
 * Loads a work key into the remote pin pad service through one lazily created shared instance.
 * Check-value reads only log an error and return empty or null results. A RemoteException during
 * loading becomes NOT_LOADED_SPIN.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = "SPINKeyOperationHandler";

    private static volatile SPINKeyOperationHandler instance;
    private static final Object instanceLock = new Object();
    private final AidlPinpad pinPad;

    private SPINKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Only the first call's pinPad is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static SPINKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SPINKeyOperationHandler(pinPad);
                }
            }
        }
        return instance;
    }

    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        try {
            // Success is judged only by the absence of a RemoteException; the call's return value
            // is not examined.
            pinPad.loadWorkKey(4, 1, 1, keyData, null);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Returns an empty array, not null, so length checks on the result are safe to perform.
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        return new byte[]{};
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Returns null, so callers must handle a missing string.
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        return null;
    }
}
