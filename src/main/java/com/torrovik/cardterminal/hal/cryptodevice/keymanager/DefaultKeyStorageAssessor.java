/*
 * Fallback KeyStorageAccessor that AbstractKeyManager installs for each key type left null; saving
 * stores nothing and only logs an error.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;

public class DefaultKeyStorageAssessor implements KeyStorageAccessor{

    // ---- Constants ----
    private final static String TAG = "DefaultKeyStorageAssessor";

    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        Logger.instance().e(TAG, "saveKey is not implemented");
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        // The byte getter returns an empty array but this string getter returns null, so the two
        // KCV getters differ for the same key.
        return null;
    }
}
