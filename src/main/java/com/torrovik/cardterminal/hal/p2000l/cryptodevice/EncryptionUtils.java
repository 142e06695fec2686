/*
 * Computes a three-byte key check value for a key held in the pinpad, choosing the SDK call by key
 * type. Protect and main keys use the SDK's KCV functions. SMAC and log keys are checked by
 * encrypting a fixed block under fixed area and index arguments. The hex result is then cut to its
 * first three bytes.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.basewin.services.PinpadBinder;

import app.util.codec.ByteUtils2;

public class EncryptionUtils {

    private static final String TAG = EncryptionUtils.class.getSimpleName();

    /**
     * An unmatched keyType leaves res null, so the method returns null instead of throwing.
     */
    static byte[] calcKCV(PinpadBinder pinPad, int area, int keyType) throws CryptoDeviceException {
        String res = null;
            switch (keyType)
            {
                case KeyManager.KLK_KEY:
                    try {
                        res = pinPad.calcKcvForProtectKeyByArea(area);
                    } catch (Exception e) {
                        // A TLK load failure is logged at info level rather than as an error, but
                        // it still throws NOT_CALC_KCV_KLK.
                        if (e.toString().contains("Failed to load TLK")) {
                            Logger.instance().i(TAG, String.format("%s. Key will be uploaded from ARIA", e.toString()));
                        } else {
                            Logger.instance().e(TAG, Log.getStackTraceString(e));
                        }
                        throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_KLK);
                    }
                    break;
                case KeyManager.MPIN_KEY:
                case KeyManager.MMAC_KEY:
                    try {
                        // The area argument is ignored here: MAIN_AREA is always used, and keyType
                        // itself selects MPIN or MMAC.
                        res = pinPad.calcKcvForMainKeyByArea(KeyManager.MAIN_AREA, keyType);
                    } catch (Exception e) {
                        Logger.instance().e(TAG, Log.getStackTraceString(e));
                        throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_MASTER_KEY);
                    }
                    break;
                case KeyManager.SMAC_KEY:
                    try {
                        res = pinPad.encryptDataByArea(2, 2, 3, "0000000000000000");
                    } catch (Exception e) {
                        Logger.instance().e(TAG, Log.getStackTraceString(e));
                        throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_SESSION_KEY);
                    }
                    break;
                case KeyManager.LOG_KEY:
                    try {
                        // Both SMAC and log failures are reported as NOT_CALC_KCV_SESSION_KEY.
                        res = pinPad.encryptDataByArea(4, 2, 2, "0000000000000000");
                    } catch (Exception e) {
                        Logger.instance().e(TAG, Log.getStackTraceString(e));
                        throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_SESSION_KEY);
                    }
                    break;
            }

        // A hex result needs at least 6 characters to give 3 bytes. For example, "A1B2C3D4" yields
        // {0xA1, 0xB2, 0xC3}, while a shorter or null result returns null.
        if (res != null && res.length() >= 6) {
            byte[] kcvBytes = new byte[3];
            System.arraycopy(ByteUtils2.fromHex(res), 0, kcvBytes, 0, 3);

            return kcvBytes;
        } else {
            return null;
        }

    }


}
