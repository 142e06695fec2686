/*
 * Fallback KeyCipher that AbstractKeyManager installs for any cipher left null; each call only
 * logs an error.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;

public class DefaultKeyCipher implements KeyCipher {

    // ---- Constants ----
    private final static String TAG = "DefaultKeyCipher";

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        Logger.instance().e(TAG, "encrypt is not implemented");
        // Returns an empty array, not null, so callers get a zero-length result.
        return new byte[0];
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        Logger.instance().e(TAG, "decrypt is not implemented");
        return new byte[0];
    }
}
