/*
 * Stores the DK key in the pinpad. saveKey hex-encodes the raw key and loads it with
 * loadTDKeyByArea, turning any SDK failure into a CryptoDeviceException with NOT_LOADED_DK. One
 * instance exists for the process, created with the first pinpad passed in.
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

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = DKKeyOperationHandler.class.getSimpleName();

    private static DKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinpadBinder pinPad;

    /**
     * Double-checked lazy creation: the pinPad of the first call is kept and later arguments are
     * ignored.
     */
    public static DKKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private DKKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] keyBytes) throws CryptoDeviceException {
        // The SDK takes keys as hex text, so the raw bytes are converted first.
        String key = ByteUtils2.toHex(keyBytes);
        try {
            // Any exception from the load, whatever its cause, is logged and reported as
            // NOT_LOADED_DK.
            pinPad.loadTDKeyByArea(2, 2, key, null);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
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
