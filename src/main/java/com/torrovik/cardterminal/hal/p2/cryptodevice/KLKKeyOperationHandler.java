/*
 * Manages the key kept in slot 1, KLK_KEY_IDX in KeyManager. It installs the key through the
 * vendor security service and reads back its 3-byte check value through EncryptionUtils. Like the
 * other handlers, it is a lazily created singleton, so the first security handle given is kept.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor  {
    private static final String TAG = "KLKKeyOperationHandler";
    private static final Object instanceLock = new Object();
    private static KLKKeyOperationHandler ourInstance;
    private final SecurityOptV2 securityOptV2;

    /**
     * Only the first call's argument is used. Later calls return the instance that already exists.
     */
    public static KLKKeyOperationHandler getInstance(SecurityOptV2 securityOptV2) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(securityOptV2);
                }
            }
        }
        return ourInstance;
    }

    private KLKKeyOperationHandler(SecurityOptV2 securityOptV2) {
        this.securityOptV2 = securityOptV2;
    }

    /**
     * keyIndex 1 must stay equal to the index getKeyKcv reads and to KeyManager.KLK_KEY_IDX.
     * Unlike the DK bundle, encryptIndex here is 0.
     */
    private Bundle createBundle(byte[] klk) {
        Bundle keyBundle = new Bundle();
        keyBundle.putInt("keyType", 1);
        keyBundle.putByteArray("keyValue", klk);
        keyBundle.putByteArray("checkValue", new byte[0]);
        keyBundle.putInt("encryptIndex", 0);
        keyBundle.putInt("keyAlgType", 1);
        keyBundle.putInt("keyIndex", 1);
        keyBundle.putInt("variantUsage", 0xE001);
        keyBundle.putByteArray("keyVariant", new byte[0]);
        keyBundle.putInt("kcvMode", 1);
        keyBundle.putInt("kcvMacType", 0xBB9);
        return keyBundle;
    }

    @Override
    public void saveKey(byte[] klk) throws CryptoDeviceException {
        Logger.instance().i(TAG, "saveKLK");
        try {
            // A non-zero result and a RemoteException both become NOT_LOADED_KCV_KLK_KEY.
            if (securityOptV2.s(createBundle(klk)) != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }

    }


    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Reads slot 1 with key type 0, so it checks the key that saveKey stored.
        return  EncryptionUtils.getKcv(securityOptV2,0,1);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Formats the same 3 bytes through the bytesToString helper inherited from
        // AbstractOperationHandler.
        return bytesToString(getKeyKcv());
    }
}
