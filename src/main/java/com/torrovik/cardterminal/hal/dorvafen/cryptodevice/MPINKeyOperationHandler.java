/*
 * Wraps pin pad slot 2 for the MPIN key. saveKey hands the key bytes to the pin pad, and getKeyKcv
 * reads the key check value of the same slot as a hex string and decodes it. getKeyKcvStr
 * re-encodes those bytes through the base class. One shared instance keeps the PinPad it was first
 * created with. Each RemoteException is logged with its stack trace and rethrown as
 * CryptoDeviceException with NOT_LOADED_MPIN.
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
 * Класс MPINKeyOperationHandler предназначен для загрузки
 * и получения контрольной суммы ключа для MPIN.
 */
public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = "MPINKeyOperationHandler";

    private final PinPad pinPad; // Нужен для работы ключа

    private static MPINKeyOperationHandler ourInstance;

    private static final Object instanceLock = new Object();

    /**
     * Only the PinPad passed on the first call is kept. Later calls return the same instance and
     * ignore their argument.
     */
    public static MPINKeyOperationHandler getInstance(PinPad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new MPINKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    private MPINKeyOperationHandler(PinPad pinPad) {
        super();
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // Ключ MPIN хранится под индексом 2
            pinPad.verifyMac(2, key, null, 1);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            // Контрольная сумма ключа под индексом 2
            return ByteUtils2.fromHex(pinPad.getKey(PinKeyType.DES_MASTER_KEY, 2).getKcv());
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
