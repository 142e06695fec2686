/*
 * Loads a key into pin pad key area 3 through loadProtectKeyByArea and reports that key's check
 * value. getKeyKcv asks EncryptionUtils.calcKCV about the same area 3, so it reflects whatever
 * saveKey last stored there. getKeyKcvStr formats that value with the inherited bytesToString. As
 * with the other handlers, one lazily created instance keeps the first pin pad binder it receives.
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

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "TempKeyOperationHandler";
    private static TempKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final PinpadBinder pinPad;

    /**
     * The pinPad argument matters only on the first call. After that, the same instance is
     * returned regardless of the binder passed.
     */
    public static TempKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (TempKeyOperationHandler.instanceLock) {
                if (ourInstance == null)
                    ourInstance = new TempKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    private TempKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {

        try {
            // Unlike the other handlers, the hex conversion sits inside the try. Any exception it
            // throws also becomes NOT_LOADED_TEMP_KEY.
            String keyStr = ByteUtils2.toHex(key);
            // key area 3
            pinPad.loadProtectKeyByArea(3, keyStr);

        } catch (Exception e) {

            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Area 3 here must match the area used in saveKey, or the check value would describe a
        // different key. Exceptions from calcKCV propagate unchanged.
        return EncryptionUtils.calcKCV(pinPad, 3, 1);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Any CryptoDeviceException from getKeyKcv passes straight through to the caller.
        return bytesToString(getKeyKcv());
    }
}
