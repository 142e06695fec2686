package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import java.security.GeneralSecurityException;

/**
 * The KLK arrives in clear; it is loaded encrypted under the first-level key into slot 1, the key
 * the master keys are loaded under.
 */
public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    //region FIELDS
    private static final Object instanceLock = new Object();
    private static KLKKeyOperationHandler ourInstance;
    private final UPinpad pinPad;
    private final PinpadLimited pinPadLimited;
    //endregion

    public static KLKKeyOperationHandler getInstance(UPinpad pinPad, PinpadLimited pinPadLimited) {
        if (null == ourInstance) {
            synchronized (instanceLock) {
                if (null == ourInstance)
                    ourInstance = new KLKKeyOperationHandler(pinPad, pinPadLimited);
            }
        }
        return ourInstance;
    }

    private KLKKeyOperationHandler(UPinpad pinPad, PinpadLimited pinPadLimited) {
        this.pinPad = pinPad;
        this.pinPadLimited = pinPadLimited;
    }

    @Override
    public void saveKey(byte[] klk) throws CryptoDeviceException {
        try {
            EncryptionUtils.saveFirstLevelKey(pinPad, pinPadLimited);
            byte[] encryptedKlk = EncryptionUtils.encryptKey(klk);
            boolean isLoaded = pinPad.loadEncKey(0,
                    EncryptionUtils.FIRST_LEVEL_KEY_IDX,
                    KeyManager.KLK_KEY_IDX, encryptedKlk, null);
            if (!isLoaded)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        } catch (RemoteException | GeneralSecurityException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            byte[] kcv = new byte[3];
            byte[] bKCV = pinPad.calcKCV(KeyManager.KLK_KEY_IDX);
            if (null == bKCV)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_KLK);
            System.arraycopy(bKCV, 0, kcv, 0, 3);
            return kcv;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_KLK);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
