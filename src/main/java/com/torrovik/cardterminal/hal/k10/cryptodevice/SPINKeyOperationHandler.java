/*
 * Loads a key into the pin pad with loadPinKey, aimed at the MPIN slot number. It is one of the
 * singleton slot handlers that KeyManager collects, and a failed load becomes NOT_LOADED_SPIN.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.pos.sdk.pinpad.KeyManagerImpl;

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = SPINKeyOperationHandler.class.getSimpleName();
    private static SPINKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final KeyManagerImpl pinPad;

    /**
     * Lazy singleton: the pin pad from the first call is stored and reused for every later caller.
     */
    public static SPINKeyOperationHandler getInstance(final KeyManagerImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new SPINKeyOperationHandler(pinPad);
            }
        }

        return ourInstance;
    }

    private SPINKeyOperationHandler(final KeyManagerImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(final byte[] spinKeyData) throws CryptoDeviceException {
        // Null key data makes saveKey a no-op: nothing is loaded and nothing is thrown.
        if (spinKeyData == null) return;

        // Passes the literal 2 and MPIN_KEY_IDX (1) with the data. A false result from the pin pad
        // throws NOT_LOADED_SPIN.
        if (!pinPad.loadPinKey(2, KeyManager.MPIN_KEY_IDX, spinKeyData))
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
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
