/*
 * Stores a key into pinpad slot 5 through the controller's verifyKey call with MAC key usage. A
 * shared instance is available from getInstance, and the check-value methods do not query the
 * device.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvovan.oaf.apiv3.device.pinpad.KeyUsage;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

/**
 * This class implements key-related operations with LOG Dorvovan key
 */

public class LogKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "LogKeyOperationHandler";
    private static LogKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinpadController pinPad;

    /**
     * Only the first call's controller is kept; arguments on later calls are ignored.
     */
    public static LogKeyOperationHandler getInstance(PinpadController pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new LogKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }


    /**
     * This constructor is public, so direct construction creates an object separate from the one
     * getInstance caches.
     */
    public LogKeyOperationHandler(PinpadController pinPad) {
        this.pinPad = pinPad;
    }


    @Override
    public void saveKey(byte[] keyValue) throws CryptoDeviceException {
        // keyValue must be non-null because its length is read, and the whole array is sent.
        pinPad.verifyKey(KeyManager.LOG_KEY_IDX, KeyUsage.MACKEY, keyValue, keyValue.length);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        return "000000";
    }

}
