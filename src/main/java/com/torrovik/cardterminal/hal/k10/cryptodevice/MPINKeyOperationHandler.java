/*
 * Loads the key for slot MPIN_KEY_IDX (1) and reads back its 3-byte check value, turning pin pad
 * failures into NOT_LOADED_MPIN. It works the same way as the MMAC handler but covers only key
 * storage.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.KeyManagerImpl;

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static MPINKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final KeyManagerImpl pinPad;

    /**
     * Lazy singleton: only the first call's pin pad is stored.
     */
    public static MPINKeyOperationHandler getInstance(final KeyManagerImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new MPINKeyOperationHandler(pinPad);
            }
        }

        return ourInstance;
    }

    private MPINKeyOperationHandler(final KeyManagerImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(final byte[] mpinKeyData) throws CryptoDeviceException {
        // Null data returns at once without loading and without an error.
        if (mpinKeyData == null) return;

        // Calls verifyMac with the KLK slot (0) and the MPIN slot (1). A false return throws
        // NOT_LOADED_MPIN.
        if (!pinPad.verifyMac(KeyManager.KLK_KEY_IDX, KeyManager.MPIN_KEY_IDX, mpinKeyData))
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Reads TDKEK key info from slot 1 and keeps bytes 0 to 2 as the KCV. A null result
        // throws, and fewer than 3 bytes makes arraycopy throw.
        final byte[] keyInfo = pinPad.getKeyInfo(KeyType2.TDKEK, KeyManager.MPIN_KEY_IDX);
        final byte[] kcvBytes = new byte[3];

        if (keyInfo != null) System.arraycopy(keyInfo, 0, kcvBytes, 0, 3);
        else throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);

        return kcvBytes;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Formats the result of getKeyKcv with bytesToString, and exceptions from that call pass
        // straight through.
        return bytesToString(getKeyKcv());
    }
}
