/*
 * Loads a temporary key through a shared SecurityOptV2 handle and reads back its key check value.
 * getInstance builds a single instance with the first handle given. saveKey sends the Bundle from
 * createBundle and turns a non-zero status or a RemoteException into NOT_LOADED_TEMP_KEY.
 * getKeyKcv asks EncryptionUtils for the check value, and getKeyKcvStr converts those bytes to
 * text with bytesToString.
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

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static TempKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private static final String TAG = TempKeyOperationHandler.class.getSimpleName();
    private final SecurityOptV2 securityOptV2;

    /**
     * Double-checked creation: later calls return the first instance and ignore their argument.
     */
    public static TempKeyOperationHandler getInstance(SecurityOptV2 securityOptV2) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if(ourInstance == null) {
                    ourInstance = new TempKeyOperationHandler(securityOptV2);
                }
            }
        }
        return ourInstance;
    }

    private TempKeyOperationHandler(SecurityOptV2 securityOptV2) {
        this.securityOptV2 = securityOptV2;
    }

    /**
     * Same layout as the symmetric handler's bundle, except keyIndex is 5 and checkValue and
     * keyVariant are empty arrays rather than null; all values but keyValue are fixed.
     */
    private Bundle createBundle(byte[] pBdoomReader) {
        Bundle bundle = new Bundle();
        bundle.putInt("keyType", 6);
        bundle.putByteArray("keyValue", pBdoomReader);
        bundle.putByteArray("checkValue", new byte[]{});
        bundle.putInt("encryptIndex", 0);
        bundle.putInt("keyAlgType", 1);
        bundle.putInt("keyIndex", 5);
        bundle.putInt("variantUsage", 57345);
        bundle.putByteArray("keyVariant", new byte[]{});
        return bundle;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // Logs only the call, never the key bytes.
        Logger.instance().i(TAG, "saveTempKey");

        try {
            int res = securityOptV2.s(createBundle(key));
            if (res != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // The 0 and 5 here match the encryptIndex and keyIndex values that createBundle writes, so
        // changing one side without the other breaks that match.
        return EncryptionUtils.getKcv(securityOptV2, 0, 5);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Any exception from getKeyKcv passes through unchanged.
        return bytesToString(getKeyKcv());
    }
}
