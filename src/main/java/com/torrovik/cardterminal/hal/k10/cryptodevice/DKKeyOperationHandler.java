/*
 * Loads a key into the pin pad with loadWorkKey. It is one of the slot handlers that KeyManager
 * collects, and all of them wrap the same pin pad instance.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.pos.sdk.pinpad.KeyManagerImpl;

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = DKKeyOperationHandler.class.getSimpleName();
    private static DKKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final KeyManagerImpl pinPad;

    /**
     * Lazy singleton: only the pin pad passed on the first call is stored, and later arguments are
     * ignored, so every caller works through that first pin pad.
     */
    public static DKKeyOperationHandler getInstance(final KeyManagerImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new DKKeyOperationHandler(pinPad);
            }
        }

        return ourInstance;
    }

    private DKKeyOperationHandler(final KeyManagerImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(final byte[] dkKeyData) throws CryptoDeviceException {
        // Null data means there is nothing to load, so the method returns without touching the pin
        // pad and without throwing.
        if (dkKeyData == null) return;

        // Uses the literal arguments 2 and 2 rather than a KeyManager index. A false return from
        // the pin pad becomes a NOT_LOADED_DK exception.
        if (!pinPad.loadWorkKey(2, 2, dkKeyData))
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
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
