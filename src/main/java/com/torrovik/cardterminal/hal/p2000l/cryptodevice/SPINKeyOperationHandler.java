/*
 * Loads a key into the pin pad as a PIN key through loadPinKeyByArea, after hex-encoding the raw
 * bytes. Any failure of that load is logged and rethrown as a CryptoDeviceException carrying
 * NOT_LOADED_SPIN. One instance is created lazily and shared. It keeps the pin pad binder from the
 * first getInstance call.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.basewin.services.PinpadBinder;

import app.util.codec.ByteUtils2;

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "SPINKeyOperationHandler";
    private static SPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final PinpadBinder pinPad;

    /**
     * Double-checked creation under instanceLock. The pinPad argument is used only on the call
     * that builds the instance. Every later call returns that instance and ignores its argument,
     * even if it passes a different binder.
     */
    public static SPINKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (SPINKeyOperationHandler.instanceLock) {
                if (ourInstance == null)
                    ourInstance = new SPINKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    private SPINKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {

        // The hex string is built before the try block, so only exceptions from the pin pad call
        // are mapped to NOT_LOADED_SPIN.
        String keyStr = ByteUtils2.toHex(key);
        try {
            // key type 2 into key area 3, no offset
            pinPad.loadPinKeyByArea(2, 3, keyStr, null);

        } catch (Exception e) {

            // The full stack trace is logged here because the thrown CryptoDeviceException carries
            // only the error code, not the original cause.
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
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
