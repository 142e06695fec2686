/*
 * Passes SPIN key bytes to the pin pad's computeMac on slot 2 and reports a RemoteException as
 * NOT_LOADED_SPIN without logging it. The check value methods log an error and return an empty
 * array or null, so callers of getKeyKcvStr must accept null. One shared instance keeps the PinPad
 * from its first creation.
 */
package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.PinPad;

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = "SPINKeyOperationHandler";

    private final PinPad pinPad; // Нужен для работы ключа

    private static SPINKeyOperationHandler ourInstance;

    private static final Object instanceLock = new Object();

    /**
     * The PinPad from the first call is kept; later calls ignore their argument.
     */
    public static SPINKeyOperationHandler getInstance(PinPad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new SPINKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    private SPINKeyOperationHandler(PinPad pinPad) {
        super();
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // Загрузка ключа SPIN
        try {
            // Uses slot 2 with argument 0, while the MPIN handler calls verifyMac on slot 2 with
            // 1. The computeMac result is discarded.
            pinPad.computeMac(2, 0, key, key.length);
        } catch (RemoteException e) {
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
