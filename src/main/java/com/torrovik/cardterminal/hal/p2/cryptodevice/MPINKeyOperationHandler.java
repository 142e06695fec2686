/*
 * Loads a raw key into the payment security service and reads its check value, through one
 * instance shared by the whole process. saveKey builds a constant Bundle around the key, sends it
 * through securityOptV2.s, and turns a non-zero return or a RemoteException into NOT_LOADED_MPIN.
 * getKeyKcv reads through EncryptionUtils.getKcv with index 2, the number also used as the
 * Bundle's keyIndex. The String form comes from the inherited bytesToString.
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

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static MPINKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();

    /**
     * Lazily created under instanceLock with a second null check inside the lock. The
     * SecurityOptV2 given on the first call is the one used for the life of the process.
     */
    public static MPINKeyOperationHandler getInstance(SecurityOptV2 securityOptV2){
        if(ourInstance == null){
            synchronized (instanceLock){
                if(ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(securityOptV2);
                }
            }
        }
        return ourInstance;
    }

    private static final String TAG = "MPINKeyOperationHandler";
    private final SecurityOptV2 securityOptV2;

    private MPINKeyOperationHandler(SecurityOptV2 securityOptV2){
        super();
        this.securityOptV2 = securityOptV2;
    }

    /**
     * Matches the MMAC handler's Bundle except for keyIndex 2, so the two handlers send identical
     * settings apart from that index.
     */
    private Bundle createBundle(byte[] keyValue){
        Bundle bundle = new Bundle();
        bundle.putInt("keyType", 2);
        bundle.putByteArray("keyValue", keyValue);
        bundle.putByteArray("checkValue", new byte[0]);
        bundle.putInt("encryptIndex", 1);
        bundle.putInt("keyAlgType", 0x01);
        bundle.putInt("keyIndex", 2);
        bundle.putInt("variantUsage", 0xE001);
        bundle.putByteArray("keyVariant", new byte[0]);
        bundle.putInt("kcvMode", 0x01);
        bundle.putInt("kcvMacType", 3001);
        return bundle;
    }

    @Override
    public void saveKey(byte[] rawKeyValue) throws CryptoDeviceException {
        Logger.instance().i(TAG, "saveMPIN");
        try {
            // A zero return is the only outcome that completes without an exception. Both a
            // non-zero result and a binder RemoteException surface as NOT_LOADED_MPIN.
            int i = securityOptV2.s(createBundle(rawKeyValue));
            if(i != 0) throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);

        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.getKcv(securityOptV2, 0, 2);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
