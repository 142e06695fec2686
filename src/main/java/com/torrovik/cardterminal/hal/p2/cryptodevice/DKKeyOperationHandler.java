/*
 * Manages the key kept in slot 12, DK_KEY_IDX in KeyManager, through the vendor security service.
 * saveKey installs a key from a parameter bundle, and encrypt and decrypt run data through that
 * same slot. The class is a lazily created singleton, so the security handle given on the first
 * getInstance call is the one all later calls use.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;

import app.util.codec.ByteUtils2;

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher {


    private static final String TAG = "DKKeyOperationHandler";
    private static final Object instanceLock = new Object();
    private static DKKeyOperationHandler ourInstance;
    private final SecurityOptV2 securityOptV2;

    /**
     * The argument only matters on the first call. After that, the existing instance is returned
     * and the new handle is ignored.
     */
    public static DKKeyOperationHandler getInstance(SecurityOptV2 securityOptV2) {
        if (DKKeyOperationHandler.ourInstance == null) {
            synchronized (instanceLock) {
                if (DKKeyOperationHandler.ourInstance == null) {
                    DKKeyOperationHandler.ourInstance = new DKKeyOperationHandler(securityOptV2);
                }
            }
        }
        return DKKeyOperationHandler.ourInstance;
    }

    private DKKeyOperationHandler(SecurityOptV2 securityOptV2) {
        this.securityOptV2 = securityOptV2;
    }

    /**
     * Builds the parameter set for installing the key. keyIndex 12 must match the slot that
     * encrypt and decrypt use, and must match KeyManager.DK_KEY_IDX. The check value and variant
     * are sent as empty arrays.
     */
    private Bundle createBundle(byte[] dk) {
        Bundle keyBundle = new Bundle();
        keyBundle.putInt("keyType", 5);
        keyBundle.putByteArray("keyValue", dk);
        keyBundle.putByteArray("checkValue", new byte[0]);
        keyBundle.putInt("encryptIndex", 3);
        keyBundle.putInt("keyAlgType", 1);
        keyBundle.putInt("keyIndex", 12);
        keyBundle.putInt("variantUsage", 0xE001);
        keyBundle.putByteArray("keyVariant", new byte[0]);
        keyBundle.putInt("kcvMode", 1);
        keyBundle.putInt("kcvMacType", 0xBB9);
        return keyBundle;
    }

    @Override
    public void saveKey(byte[] dk) throws CryptoDeviceException {
        Logger.instance().i(TAG, "saveDK");
        try {
            // Any non-zero result and any RemoteException both become the same NOT_LOADED_LOG_KEY
            // error. LogKeyOperationHandler reports that code too.
            if (securityOptV2.s(createBundle(dk)) != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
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
    public byte[] encrypt(byte[] e) throws CryptoDeviceException {
        Logger.instance().i(TAG, "encryptData");

        try {
            // The output buffer is the same length as the input, so a 16-byte block yields a
            // 16-byte result.
            byte[] dataOut = new byte[e.length];
            // Runs against slot 12, the slot saveKey writes.
            int ret = securityOptV2.b(12, e, 0, null, dataOut);
            // A non-zero result returns null instead of throwing, so callers must check for null
            // even though CryptoDeviceException is declared.
            if (ret != 0) {
                return null;
            }
            Logger.instance().i(TAG, "dataOut: " +ByteUtils2.toHex(dataOut));
            return dataOut;

        } catch (Exception e1) {
            Logger.instance().e(TAG, Log.getStackTraceString(e1));
            return null;
        }
    }

    @Override
    public byte[] decrypt(byte[] e) throws CryptoDeviceException {
        try {
            byte[] dataOut = new byte[e.length];
            // Uses slot 12 and returns null on any non-zero result or exception, exactly like
            // encrypt.
            int ret = securityOptV2.c(12, e, 0, null, dataOut);
            if (ret == 0) {
                return dataOut;
            } else {
                return null;
            }
        } catch (Exception e1) {
            Logger.instance().e(TAG, Log.getStackTraceString(e1));
            return null;
        }
    }
}
