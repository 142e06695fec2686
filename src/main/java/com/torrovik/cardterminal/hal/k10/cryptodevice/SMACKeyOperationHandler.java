/*
 * Loads a key into pin pad slot 2 with loadMacKey and reads its KCV back as type MAK from that
 * same slot. Either failure becomes NOT_LOADED_SMAC.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.KeyManagerImpl;

public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static SMACKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final KeyManagerImpl pinPad;

    /**
     * Lazy singleton that keeps the first caller's pin pad, so later arguments have no effect.
     */
    public static SMACKeyOperationHandler getInstance(final KeyManagerImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new SMACKeyOperationHandler(pinPad);
            }
        }

        return ourInstance;
    }

    private SMACKeyOperationHandler(final KeyManagerImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(final byte[] smacKeyData) throws CryptoDeviceException {
        // Null key data is ignored without an error.
        if (smacKeyData == null) return;

        // Uses the literal arguments 2 and 2 rather than a KeyManager constant. A false return
        // throws NOT_LOADED_SMAC.
        if (!pinPad.loadMacKey(2, 2, smacKeyData))
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Reads MAK key info from slot 2 and keeps the first 3 bytes as the KCV. Null throws
        // NOT_LOADED_SMAC, and a result shorter than 3 bytes makes arraycopy throw.
        final byte[] keyInfo = pinPad.getKeyInfo(KeyType2.MAK, 2);
        final byte[] kcvBytes = new byte[3];

        if (keyInfo != null) System.arraycopy(keyInfo, 0, kcvBytes, 0, 3);
        else throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);

        return kcvBytes;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
