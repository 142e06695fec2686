/*
 * Fallback DUKPT operator that AbstractCryptoDevice installs when no operator is supplied; every
 * method writes an error log entry tagged with TAG and, where a value is required, returns a fixed
 * one: an empty array, null or false.
 */
package com.torrovik.cardterminal.hal.cryptodevice.dukpt;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;

public class DefaultDUKPTOperator implements BaseDUKPTOperator {

    // ---- Constants ----
    private static final String TAG = "DefaultDUKPTOperator";

    @Override
    public void increaseKSN() throws CryptoDeviceException {
        Logger.instance().e(TAG, "increaseKSN is not implemented");
    }

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKSN is not implemented");
        return new byte[0];
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKSNStr is not implemented");
        // Returns null rather than an empty string, so callers formatting the KSN string must
        // handle null.
        return null;
    }

    @Override
    public void saveTIK(byte[] ipekData, byte[] ksnData, byte[] ipekKcv) throws CryptoDeviceException {
        Logger.instance().e(TAG, "saveTIK is not implemented");
    }

    @Override
    public boolean isEnableDUKPT() {
        Logger.instance().e(TAG, "isEnableDUKPT is not implemented");
        return false;
    }
}
