/*
 * Holds the shared helper that reads a key check value from the vendor security service, which the
 * KLK and log key handlers both use.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;

public class EncryptionUtils {

    private static final String TAG = "EncryptionUtils";

    // UTILS

    static byte[] getKcv(SecurityOptV2 securityOptV2, int kcvMacType, int keyIndex) throws CryptoDeviceException {
        try {
            byte[] kcv = new byte[4];
            Bundle param = new Bundle();
            param.putInt("keyType", kcvMacType);
            param.putInt("keyIndex", keyIndex);
            param.putInt("kcvMode",  1);
            int kcvRet = securityOptV2.c(param, kcv);
            if (kcvRet != 0) {
                Logger.instance().e(TAG, "Get kcv error:" + kcvRet);
                throw new CryptoDeviceException((CryptoDeviceErrors.NOT_CALC_KCV_KLK));
            }
            byte[] out = new byte[3];
            System.arraycopy(kcv, 0, out, 0, 3);
            return out;
        } catch (RemoteException e) {
            throw new CryptoDeviceException((CryptoDeviceErrors.NOT_CALC_KCV_KLK));
        }
    }


}
