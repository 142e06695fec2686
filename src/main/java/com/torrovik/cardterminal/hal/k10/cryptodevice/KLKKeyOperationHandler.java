/*
 * Loads the KLK into pin pad slot KLK_KEY_IDX (0) and reads back its check value. The MMAC and
 * MPIN handlers pass this same slot as the first index when they load their keys, and the PIN
 * entry settings name it as their key index.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.KeyManagerImpl;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static KLKKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final KeyManagerImpl pinPad;

    /**
     * Lazy singleton: the first caller's pin pad is kept, and any pin pad passed afterwards is
     * ignored.
     */
    public static KLKKeyOperationHandler getInstance(final KeyManagerImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new KLKKeyOperationHandler(pinPad);
            }
        }

        return ourInstance;
    }

    private KLKKeyOperationHandler(final KeyManagerImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(final byte[] klkKeyData) throws CryptoDeviceException {
        // Null key data is skipped silently, with no load and no exception.
        if (klkKeyData == null) return;

        // loadTmk returning false is reported as NOT_LOADED_KCV_KLK_KEY, the same error code that
        // getKeyKcv uses.
        if (!pinPad.loadTmk(KeyManager.KLK_KEY_IDX, klkKeyData))
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Reads key info for type TEK at slot 0 and keeps only its first 3 bytes as the KCV. A
        // null result throws, and a result shorter than 3 bytes makes arraycopy throw
        // IndexOutOfBoundsException.
        final byte[] keyInfo = pinPad.getKeyInfo(KeyType2.TEK, KeyManager.KLK_KEY_IDX);
        final byte[] kcvBytes = new byte[3];

        if (keyInfo != null) System.arraycopy(keyInfo, 0, kcvBytes, 0, 3);
        else throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);

        return kcvBytes;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Calls getKeyKcv, so its exceptions pass straight through, and formats the 3 bytes with
        // the base class's bytesToString.
        return bytesToString(getKeyKcv());
    }
}
