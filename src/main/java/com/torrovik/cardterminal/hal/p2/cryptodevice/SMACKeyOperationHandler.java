/*
 * Loads a raw key into the security service and computes MACs with it, through one instance shared
 * by the whole process. saveKey passes a fixed Bundle holding the raw key to securityOptV2.s and
 * maps failure to NOT_LOADED_SMAC. getKeyKcv reads the check value through EncryptionUtils.getKcv.
 * calcMAC fills an 8-byte buffer through securityOptV2.b. The number 11 appears in three places:
 * as the Bundle's keyIndex, as the getKcv index and as the first argument of the MAC call. The
 * String variants both format through the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;

public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator {
    private static SMACKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();

    /**
     * Only the first caller's SecurityOptV2 is stored; instanceLock and the repeated null check
     * keep concurrent first calls from building two instances.
     */
    public static SMACKeyOperationHandler getInstance(SecurityOptV2 securityOptV2){
        if(ourInstance == null){
            synchronized (instanceLock){
                if(ourInstance == null) {
                    ourInstance = new SMACKeyOperationHandler(securityOptV2);
                }
            }
        }
        return ourInstance;
    }

    private static final String TAG = "SMACKeyOperationHandler";
    private final SecurityOptV2 securityOptV2;

    private SMACKeyOperationHandler(SecurityOptV2 securityOptV2){
        super();
        this.securityOptV2 = securityOptV2;
    }

    /**
     * Differs from the MMAC, MPIN and SPIN handlers only in keyType, encryptIndex and keyIndex;
     * the remaining entries are the same constants.
     */
    private Bundle createBundle(byte[] keyValue){
        Bundle bundle = new Bundle();
        bundle.putInt("keyType", 4);
        bundle.putByteArray("keyValue", keyValue);
        bundle.putByteArray("checkValue", new byte[0]);
        bundle.putInt("encryptIndex", 3);
        bundle.putInt("keyAlgType", 0x01);
        bundle.putInt("keyIndex", 11);
        bundle.putInt("variantUsage", 0xE001);
        bundle.putByteArray("keyVariant", new byte[0]);
        bundle.putInt("kcvMode", 0x01);
        bundle.putInt("kcvMacType", 3001);
        return bundle;
    }

    @Override
    public void saveKey(byte[] rawKeyValue) throws CryptoDeviceException {
        Logger.instance().i(TAG, "saveSMAC");
            try {
            // Non-zero results and RemoteException both end as NOT_LOADED_SMAC, and nothing is
            // returned on success.
            int i = securityOptV2.s(createBundle(rawKeyValue));
            if(i != 0) throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);

        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.getKcv(securityOptV2, 0, 11);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        // The 8-byte buffer is passed to securityOptV2.b and returned only when the call returns
        // 0. A non-zero result or a RemoteException becomes NOT_CALC_MAC, so a buffer from a
        // failed call is never handed back.
        final byte[] mac = new byte[8];
        try {
            int i = securityOptV2.b(11, 0x0BB9, data, mac);
            if (i != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
            }
            return mac;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
    }


    @Override
    public String calcMACStr(byte[] dataToPr) throws CryptoDeviceException {
        // Formats calcMAC's bytes with the inherited bytesToString, so it fails with the same
        // NOT_CALC_MAC errors.
        return bytesToString(calcMAC(dataToPr));
    }
}
