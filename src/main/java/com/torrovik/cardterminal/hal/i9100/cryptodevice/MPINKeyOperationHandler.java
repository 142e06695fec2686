/*
 * Loads a key into pinpad slot KeyManager.MPIN_KEY with loadEncryptMainKey and reads back its
 * check value through EncryptionUtils.calcKCV. One instance is kept, tied to the provider given on
 * the first getInstance call; later arguments are ignored.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = MPINKeyOperationHandler.class.getSimpleName();

    private static MPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    public static MPINKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(pinPad);
                }
            }
        }

        return ourInstance;
    }

    private final PinPadProviderImpl pinPad;

    private MPINKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] mpinKey) throws CryptoDeviceException {
        boolean loadEncryptResult;
        try {
            // The first argument, 1, equals KeyManager.KLK_KEY, the slot KLKKeyOperationHandler
            // fills with loadTEK. A thrown exception and a false result both become
            // NOT_LOADED_MPIN, with the details only in the log.
            final int TLK = 1;
            loadEncryptResult = this.pinPad.loadEncryptMainKey(TLK, KeyManager.MPIN_KEY, mpinKey, null);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
        if (!loadEncryptResult) {
            Logger.instance().e(TAG, String.format("Failed load mpinKey=%b", loadEncryptResult));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }

    /**
     * calcKCV encrypts a zero block under slot MPIN_KEY with third argument 0 and returns the
     * first three bytes. On a nonzero status it throws NOT_CALC_KCV_MASTER_KEY, the same code as
     * for MMAC_KEY.
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.calcKCV(this.pinPad, KeyManager.MPIN_KEY);
    }

    /**
     * Formats those three bytes with the inherited bytesToString. Errors from calcKCV propagate
     * unchanged.
     */
    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
