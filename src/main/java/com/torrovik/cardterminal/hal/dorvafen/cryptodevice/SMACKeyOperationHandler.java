/*
 * Wraps pin pad slot 3 for the SMAC key. saveKey passes the key bytes to computeMac on that slot,
 * and getKeyKcv reads the check value of the DES MAC key in slot 3 as hex and decodes it.
 * getKeyKcvStr re-encodes those bytes through the base class. One shared instance keeps the PinPad
 * from its first creation, and each RemoteException is logged and rethrown as NOT_LOADED_SMAC.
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
 * Класс SMACKeyOperationHandler предназначен для загрузки
 * и получения контрольной суммы ключа для SMAC.
 */
public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = "SMACKeyOperationHandler";

    private final PinPad pinPad; // Нужен для работы ключа

    private static SMACKeyOperationHandler ourInstance;

    private static final Object instanceLock = new Object();

    /**
     * Only the PinPad from the first call is used; later arguments are ignored.
     */
    public static SMACKeyOperationHandler getInstance(PinPad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new SMACKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    private SMACKeyOperationHandler(PinPad pinPad) {
        super();
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // SMAC ключ хранится под индексом 3
        try {
            // Passes the key's full length with slot 3 and argument 1. The computeMac return value
            // is not used, so success means only that no exception was thrown.
            pinPad.computeMac(3, 1, key, key.length);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    /**
     * Возвращает контрольную сумму SMAC ключа под индексом 3.
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            return ByteUtils2.fromHex(pinPad.getKey(PinKeyType.DES_MAC_KEY, 3).getKcv());
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
