/*
 * Manages the key kept in slot 6, LOG_KEY_IDX in KeyManager. It installs the key through the
 * vendor security service and reads back its 3-byte check value through EncryptionUtils.
 * getInstance gives a lazily created singleton that keeps the first security handle.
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

public class LogKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "LogKeyOperationHandler";
    private static final Object instanceLock = new Object();
    private static LogKeyOperationHandler ourInstance;
    private final SecurityOptV2 securityOptV2;

    /**
     * The first call's handle is kept, and later arguments are ignored.
     */
    public static LogKeyOperationHandler getInstance(SecurityOptV2 securityOptV2) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new LogKeyOperationHandler(securityOptV2);
                }
            }
        }
        return ourInstance;
    }

    /**
     * Public, unlike the other handlers' constructors, so building the object directly gives an
     * instance separate from the one getInstance returns.
     */
    public LogKeyOperationHandler(SecurityOptV2 securityOptV2) {
        this.securityOptV2 = securityOptV2;
    }

    /**
     * keyIndex 6 must match the index getKeyKcv reads and KeyManager.LOG_KEY_IDX. keyType is 6
     * here as well.
     */
    private Bundle createBundle(byte[] log) {
        Bundle keyBundle = new Bundle();
        keyBundle.putInt("keyType", 6);
        keyBundle.putByteArray("keyValue", log);
        keyBundle.putByteArray("checkValue", new byte[0]);
        keyBundle.putInt("encryptIndex", 0);
        keyBundle.putInt("keyAlgType", 1);
        keyBundle.putInt("keyIndex", 6);
        keyBundle.putInt("variantUsage", 0xE001);
        keyBundle.putByteArray("keyVariant", new byte[0]);
        keyBundle.putInt("kcvMode", 1);
        keyBundle.putInt("kcvMacType", 0xBB9);
        return keyBundle;
    }

    @Override
    public void saveKey(byte[] log) throws CryptoDeviceException {
        Logger.instance().i(TAG, "saveLog");
        try {
            // Any non-zero result or RemoteException becomes NOT_LOADED_LOG_KEY.
            if (securityOptV2.s(createBundle(log)) != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Reads slot 6 with key type 0, the slot saveKey writes.
        return  EncryptionUtils.getKcv(securityOptV2,0,6);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Formats the 3-byte check value with the inherited bytesToString helper.
        return bytesToString(getKeyKcv());
    }


}
