/*
 * Loads a data key into pin pad slot 4 and encrypts or decrypts byte arrays with that slot through
 * calculateData. encrypt and decrypt differ only in the last argument, 0 versus 1, and both pass
 * the whole array length. Each RemoteException is logged with its stack trace and mapped to an
 * operation-specific CryptoDeviceErrors value. The check value methods log an error and return an
 * empty array or null. One shared instance keeps the PinPad from its first creation.
 */
package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.PinPad;

/**
 * Класс SymmetricKeyOperationHandler предназначен для шифрования и расшифровки данных ключом,
 * а также для загрузки ключа.
 */
public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {
    private static final String TAG = "SymmetricKeyOperationHandler";

    private final PinPad pinPad; // Нужен для работы ключа

    private static SymmetricKeyOperationHandler ourInstance;

    private static final Object instanceLock = new Object();

    /**
     * Later calls return the first instance and ignore their PinPad argument.
     */
    public static SymmetricKeyOperationHandler getInstance(PinPad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new SymmetricKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    private SymmetricKeyOperationHandler(PinPad pinPad) {
        super();
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // Ключ хранится под индексом 4
            pinPad.loadDataKey(4, 0, key, key.length);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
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

    @Override
    public byte[] encrypt(byte[] dataToEncrypt) throws CryptoDeviceException {
        try {
            // Шифрование ключом под индексом 4
            return pinPad.calculateData(4, dataToEncrypt,
                    dataToEncrypt.length, 0, 0);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
    }

    @Override
    public byte[] decrypt(byte[] dataToDecrypt) throws CryptoDeviceException {
        try {
            // Расшифровка ключом под индексом 4
            return pinPad.calculateData(4, dataToDecrypt,
                    dataToDecrypt.length, 0, 1);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
    }
}
