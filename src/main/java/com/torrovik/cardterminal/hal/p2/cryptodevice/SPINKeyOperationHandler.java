/*
 * Loads a raw key into the security service through one instance shared by the whole process.
 * saveKey sends a fixed Bundle holding the key through securityOptV2.s and maps a non-zero result
 * or a RemoteException to NOT_LOADED_SPIN. Its keyIndex 10 is the same number
 * OnlinePinEntryHandler sends as pinKeyIndex with the pin pad config. getKeyKcv and getKeyKcvStr
 * only log an error and return an empty array and null, so callers must handle both.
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

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static SPINKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();

    /**
     * Double-checked creation under instanceLock; any SecurityOptV2 passed after the first call is
     * ignored.
     */
    public static SPINKeyOperationHandler getInstance(SecurityOptV2 securityOptV2){
        if(ourInstance == null){
            synchronized (instanceLock){
                if(ourInstance == null) {
                    ourInstance = new SPINKeyOperationHandler(securityOptV2);
                }
            }
        }
        return ourInstance;
    }

    private static final String TAG = "SPINKeyOperationHandler";
    private final SecurityOptV2 securityOptV2;

    private SPINKeyOperationHandler(SecurityOptV2 securityOptV2){
        super();
        this.securityOptV2 = securityOptV2;
    }

    /**
     * keyType 3, encryptIndex 2 and keyIndex 10 set this Bundle apart from the other handlers'.
     * checkValue and keyVariant stay empty.
     */
    private Bundle createBundle(byte[] keyValue){
        Bundle bundle = new Bundle();
        bundle.putInt("keyType", 3);
        bundle.putByteArray("keyValue", keyValue);
        bundle.putByteArray("checkValue", new byte[0]);
        bundle.putInt("encryptIndex", 2);
        bundle.putInt("keyAlgType", 0x01);
        bundle.putInt("keyIndex", 10);
        bundle.putInt("variantUsage", 0xE001);
        bundle.putByteArray("keyVariant", new byte[0]);
        bundle.putInt("kcvMode", 0x01);
        bundle.putInt("kcvMacType", 3001);
        return bundle;
    }

    @Override
    public void saveKey(byte[] rawKeyValue) throws CryptoDeviceException {
        Logger.instance().i(TAG, "saveSPIN");
        try {
            // Only a zero result passes; both failure paths raise the same NOT_LOADED_SPIN code.
            int i = securityOptV2.s(createBundle(rawKeyValue));
            if(i != 0) throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);

        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Nothing is read from the device, and no exception is thrown despite the declared
        // CryptoDeviceException.
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Returns null rather than formatting getKeyKcv's empty array.
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        return null;
    }
}
