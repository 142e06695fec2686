package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

/**
 * The MAC master key arrives encrypted under the KLK (slot 1) and is kept in slot 3, the key the
 * session MAC key and the DK are loaded under.
 */
public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    //region FIELDS
    private static final Object instanceLock = new Object();
    private static MMACKeyOperationHandler ourInstance;
    private final UPinpad pinPad;
    //endregion

    public static MMACKeyOperationHandler getInstance(UPinpad pinPad) {
        if (null == ourInstance) {
            synchronized (instanceLock) {
                if (null == ourInstance)
                    ourInstance = new MMACKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    private MMACKeyOperationHandler(UPinpad pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] keyBlock) throws CryptoDeviceException {
        try {
            boolean isLoaded = pinPad.loadEncKey(0,
                    KeyManager.KLK_KEY_IDX,
                    KeyManager.MMAC_KEY_IDX, keyBlock, null);
            if (!isLoaded)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            byte[] kcv = new byte[3];
            byte[] bKCV = pinPad.calcKCV(KeyManager.MMAC_KEY_IDX);
            if (null == bKCV)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
            System.arraycopy(bKCV, 0, kcv, 0, 3);
            return kcv;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
