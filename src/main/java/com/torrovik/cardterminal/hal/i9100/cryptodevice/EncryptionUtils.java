/*
 * Computes a three-byte key check value for a pinpad key slot. It encrypts an 8-byte zero block
 * under that slot with calculateDes and keeps the first three bytes of the result. The KLK, MMAC
 * and MPIN handlers call it from getKeyKcv.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

public class EncryptionUtils {

    private static final String TAG = EncryptionUtils.class.getSimpleName();

    static byte[] calcKCV(PinPadProviderImpl pinPad, int keyType) throws CryptoDeviceException {
        final byte[] ZERO_BUFFER = {0, 0, 0, 0, 0, 0, 0, 0};
        byte[] kcv = new byte[8];
        byte[] out = new byte[3];
        int result;

        // Every listed slot passes mode arguments 0 and 1, but each has its own third argument: 0
        // for KLK, MMAC and MPIN, 1 for SMAC, 4 for DK and 2 for SPIN. A status of 0 returns the
        // first three of the eight result bytes; any other status breaks out to the error path.
        switch (keyType) {
            case KeyManager.KLK_KEY:
                result = pinPad.calculateDes(0, 1, 0, KeyManager.KLK_KEY, ZERO_BUFFER, kcv);
                if (result == 0) {
                    System.arraycopy(kcv, 0, out, 0, 3);
                    return out;
                }
                break;
            case KeyManager.MMAC_KEY:
                result = pinPad.calculateDes(0, 1, 0, KeyManager.MMAC_KEY, ZERO_BUFFER, kcv);
                if (result == 0) {
                    System.arraycopy(kcv, 0, out, 0, 3);
                    return out;
                }
                break;
            case KeyManager.MPIN_KEY:
                result = pinPad.calculateDes(0, 1, 0, KeyManager.MPIN_KEY, ZERO_BUFFER, kcv);
                if (result == 0) {
                    System.arraycopy(kcv, 0, out, 0, 3);
                    return out;
                }
                break;
            case KeyManager.SMAC_KEY:
                result = pinPad.calculateDes(0, 1, 1, KeyManager.SMAC_KEY, ZERO_BUFFER, kcv);
                if (result == 0) {
                    System.arraycopy(kcv, 0, out, 0, 3);
                    return out;
                }
                break;
            case KeyManager.DK_KEY:
                result = pinPad.calculateDes(0, 1, 4, KeyManager.DK_KEY, ZERO_BUFFER, kcv);
                if (result == 0) {
                    System.arraycopy(kcv, 0, out, 0, 3);
                    return out;
                }
                break;
            case KeyManager.SPIN_KEY:
                result = pinPad.calculateDes(0, 1, 2, KeyManager.SPIN_KEY, ZERO_BUFFER, kcv);
                if (result == 0) {
                    System.arraycopy(kcv, 0, out, 0, 3);
                    return out;
                }
                break;
        }

        // The thrown error depends on the slot's group: KLK, MMAC and MPIN, or the rest. LOG_KEY
        // has no case in the first switch, so it always reaches this warning and then throws
        // NOT_CALC_KCV_SESSION_KEY.
        Logger.instance().w(TAG, String.format("Failed to culc KSV for key type=%d", keyType));

        switch (keyType) {
            case KeyManager.KLK_KEY:
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_KLK);
            case KeyManager.MMAC_KEY:
            case KeyManager.MPIN_KEY:
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_MASTER_KEY);
            case KeyManager.SMAC_KEY:
            case KeyManager.SPIN_KEY:
            case KeyManager.LOG_KEY:
            case KeyManager.DK_KEY:
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_KCV_SESSION_KEY);
        }
        // A type listed in neither switch, such as TEMP_KEY or SYM_KEY, gets here after the
        // warning. It returns the first three bytes of the untouched kcv buffer, which are zeros.
        System.arraycopy(kcv, 0, out, 0, 3);
        return out;
    }
}
