/*
 * Loads one key into two pinpad slots with loadTEK, KeyManager.KLK_KEY and KeyManager.LOG_KEY, and
 * reports the check value of the KLK slot through EncryptionUtils.calcKCV. Index 1, filled here,
 * is the value the MMAC and MPIN handlers pass as the first argument of loadEncryptMainKey. One
 * instance is kept, tied to the provider given on the first getInstance call.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = KLKKeyOperationHandler.class.getSimpleName();

    private static KLKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    public static KLKKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(pinPad);
                }
            }
        }

        return ourInstance;
    }

    private final PinPadProviderImpl pinPad;

    private KLKKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        boolean mainLoadTekKeyResult;
        boolean logLoadTekKeyResult;

        try {
            // A null key is replaced by a 16-byte buffer of zeros, and both slots receive the same
            // bytes in either branch.
            if (key == null) {
                final byte[] ZERO_BUFFER = {
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
                };

                mainLoadTekKeyResult = this.pinPad.loadTEK(KeyManager.KLK_KEY, ZERO_BUFFER, null);
                logLoadTekKeyResult = this.pinPad.loadTEK(KeyManager.LOG_KEY, ZERO_BUFFER, null);
            } else {
                mainLoadTekKeyResult = this.pinPad.loadTEK(KeyManager.KLK_KEY, key, null);
                logLoadTekKeyResult = this.pinPad.loadTEK(KeyManager.LOG_KEY, key, null);
            }
        } catch (Exception e) {
            Logger.instance().e(TAG, "Save KLK error " + Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }

        // Both loads run before the results are checked, so a false from the first does not skip
        // the second. An exception in the first call does skip it. Any false or thrown exception
        // ends in NOT_LOADED_KCV_KLK_KEY.
        if (!mainLoadTekKeyResult || !logLoadTekKeyResult) {
            Logger.instance().e(TAG, String.format("Failed load mainTekKey=%b and logTekKey=%b", mainLoadTekKeyResult, logLoadTekKeyResult));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

    /**
     * The check value covers only the KLK slot, not LOG_KEY. If calculateDes fails, calcKCV throws
     * NOT_CALC_KCV_KLK.
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.calcKCV(this.pinPad, KeyManager.KLK_KEY);
    }

    /**
     * Formats the three check bytes with the inherited bytesToString. Errors from calcKCV
     * propagate unchanged.
     */
    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
