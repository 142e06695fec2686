/*
 * Wraps pin pad slot 5 for a temporary key. saveKey loads the bytes with loadDataKey, and
 * getKeyKcv reads the check value stored for slot 5 under the DES master key type and decodes it
 * from hex. getKeyKcvStr re-encodes those bytes through the base class. One shared instance keeps
 * the PinPad from its first creation. Each RemoteException is logged with its stack trace and
 * rethrown as NOT_LOADED_TEMP_KEY.
 */
package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import app.util.codec.ByteUtils2;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.PinKeyType;
import com.dorvafen.yapi.device.pinpad.PinPad;

/**
 * Класс TempKeyOperationHandler предназначен для загрузки
 * и получения контрольной суммы ключа для Temp.
 */
public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = "TempKeyOperationHandler";

    private final PinPad pinPad; // Нужен для работы ключа

    private static TempKeyOperationHandler ourInstance;

    private static final Object instanceLock = new Object();

    /**
     * Only the first call's PinPad is stored; later calls return that instance unchanged.
     */
    public static TempKeyOperationHandler getInstance(PinPad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new TempKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    private TempKeyOperationHandler(PinPad pinPad) {
        super();
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // Временный ключ хранится под индексом 5
        try {
            // Loads with argument 0 and the key's full length. A null key fails on key.length
            // before the pin pad is called.
            pinPad.loadDataKey(5, 0, key, key.length);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            // Контрольная сумма ключа под индексом 5
            return ByteUtils2.fromHex(pinPad.getKey(PinKeyType.DES_MASTER_KEY, 5).getKcv());
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
