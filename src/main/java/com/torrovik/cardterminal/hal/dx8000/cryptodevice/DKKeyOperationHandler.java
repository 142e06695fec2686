package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.pinpad.DESMode;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

/**
 * The data key arrives encrypted under the MAC master key (slot 3) and is kept in slot 6. It
 * encrypts and decrypts whole 8-byte blocks in ECB; a refused operation gives null.
 */
public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher {
    private static final String TAG = "DKKeyOperationHandler";

    //region FIELDS
    private static final Object instanceLock = new Object();
    private static DKKeyOperationHandler ourInstance;
    private final UPinpad pinPad;
    //endregion

    public static DKKeyOperationHandler getInstance(UPinpad pinPad) {
        if (null == ourInstance) {
            synchronized (instanceLock) {
                if (null == ourInstance)
                    ourInstance = new DKKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    private DKKeyOperationHandler(UPinpad pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] keyBlock) throws CryptoDeviceException {
        try {
            boolean isLoaded = pinPad.loadEncKey(4,
                    KeyManager.MMAC_KEY_IDX,
                    KeyManager.DK_KEY_IDX, keyBlock, null);
            if (!isLoaded)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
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
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        try {
            return EncryptionUtils.calculateDes(pinPad, KeyManager.DK_KEY_IDX, new DESMode((byte) 0, (byte) 0), data);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        try {
            return EncryptionUtils.calculateDes(pinPad, KeyManager.DK_KEY_IDX, new DESMode((byte) 1, (byte) 0), data);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
    }
}
