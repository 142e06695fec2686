/*
 * Fallback MACCalculator used by AbstractKeyManager when none is given; both calls log an error.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;

public class DefaultMACCalculator implements MACCalculator {

    // ---- Constants ----
    private final static String TAG = "DefaultMACCalculator";

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        Logger.instance().e(TAG, "calcMAC is not implemented");
        return new byte[0];
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        Logger.instance().e(TAG, "calcMACStr is not implemented");
        // Unlike calcMAC, which returns an empty array, the string form returns null.
        return null;
    }
}
