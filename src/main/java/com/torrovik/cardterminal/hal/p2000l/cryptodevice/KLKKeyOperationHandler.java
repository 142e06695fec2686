/*
 * Loads the key-loading key into the pinpad and reads back its check value. saveKey writes the
 * same key to both MAIN_AREA and LOG_AREA, while getKeyKcv checks only the MAIN_AREA copy through
 * EncryptionUtils. One lazily created instance is bound to the first pinpad given to getInstance.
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

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = KLKKeyOperationHandler.class.getSimpleName();

    private static KLKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinpadBinder pinPad;

    public static KLKKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private KLKKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] keyBytes) throws CryptoDeviceException {
        try {
            String key;

            // A null key is replaced by a fixed 16-byte array so the load still runs.
            if (keyBytes == null) {
                key = ByteUtils2.toHex(new byte[]{
                        0, 0, 0, 0,
                        0, 0, 0, 0,
                        0, 0, 0, 0,
                        0, 0, 0, 0,
                });
            } else {
                key = ByteUtils2.toHex(keyBytes);
            }
            // The main area is written first. If it fails, the log area is not written. If the log
            // area fails, the main area keeps the new key even though the call throws.
            pinPad.loadProtectKeyByArea(KeyManager.MAIN_AREA, key);
            pinPad.loadProtectKeyByArea(KeyManager.LOG_AREA, key);

        } catch (Exception e) {
            Logger.instance().e(TAG, "Save KLK error " + Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }

    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Returns null when the SDK result is shorter than three bytes; SDK errors come through as
        // NOT_CALC_KCV_KLK.
        return EncryptionUtils.calcKCV(pinPad, KeyManager.MAIN_AREA, KeyManager.KLK_KEY);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // A null KCV from getKeyKcv is passed to bytesToString unchanged.
        return bytesToString(getKeyKcv());
    }
}
