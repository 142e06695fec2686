/*
 * Manages the key in slot MMAC_KEY_IDX (2): it loads the key, reads its KCV, encrypts and decrypts
 * data, and computes MACs. Every operation goes through the shared pin pad and turns a false or
 * null result into a CryptoDeviceException with its own error code. Because KeyManager hands this
 * single instance to three of its handler positions, state changes made through any of those
 * positions affect the same key.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.KeyCommand;
import com.pos.sdk.pinpad.KeyManagerImpl;

public class MMACKeyOperationHandler extends AbstractOperationHandler implements MACCalculator, KeyCipher, KeyStorageAccessor {
    private static MMACKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final KeyManagerImpl pinPad;

    /**
     * Lazy singleton: the first pin pad passed in is the one every later caller gets.
     */
    public static MMACKeyOperationHandler getInstance(final KeyManagerImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new MMACKeyOperationHandler(pinPad);
            }
        }

        return ourInstance;
    }

    private MMACKeyOperationHandler(final KeyManagerImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(final byte[] mmacKeyData) throws CryptoDeviceException {
        // Null key data is ignored, so nothing is loaded and nothing is thrown.
        if (mmacKeyData == null) return;

        // Passes the KLK slot (0), the MMAC slot (2) and the key data to verifyMac. A false return
        // becomes NOT_LOADED_MMAC.
        if (!pinPad.verifyMac(KeyManager.KLK_KEY_IDX, KeyManager.MMAC_KEY_IDX, mmacKeyData))
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Reads key info of type TDKEK from slot 2 and copies its first 3 bytes as the KCV. A null
        // result throws NOT_LOADED_MMAC, and a result shorter than 3 bytes makes arraycopy throw.
        final byte[] keyInfo = pinPad.getKeyInfo(KeyType2.TDKEK, KeyManager.MMAC_KEY_IDX);
        final byte[] kcvBytes = new byte[3];

        if (keyInfo != null) System.arraycopy(keyInfo, 0, kcvBytes, 0, 3);
        else throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);

        return kcvBytes;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public byte[] encrypt(final byte[] data) throws CryptoDeviceException {
        // Encrypts with the slot 2 key, passing false as the third flag. Only a null result is
        // treated as failure, and an empty array would be returned as it is.
        final byte[] result = pinPad.encryptData(KeyManager.MMAC_KEY_IDX, data, false);
        if (result == null) throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        else return result;
    }

    @Override
    public byte[] decrypt(final byte[] data) throws CryptoDeviceException {
        // Mirrors encrypt with the same slot and flag. A null result becomes CANNOT_DECRYPT_DATA.
        final byte[] result = pinPad.decryptData(KeyManager.MMAC_KEY_IDX, data, false);
        if (result == null) throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        else return result;
    }

    @Override
    public byte[] calcMAC(final byte[] data) throws CryptoDeviceException {
        // Builds a command on slot 2 that uses the key as a work key with MAC type
        // TYPE_BOC_EXTENED, then runs it on the pin pad.
        final KeyCommand macCommand = KeyCommand.create(KeyManager.MMAC_KEY_IDX, data).
                withKeyUsage(KeyCommand.KeyUsage.WORK_KEY).withMacType(KeyCommand.MacAlgorithm.TYPE_BOC_EXTENED).build();
        final byte[] calculatedMac = pinPad.processCommand(macCommand);
        // A null MAC from processCommand throws NOT_CALC_MAC, and any other result, including an
        // empty one, is returned.
        if (calculatedMac == null) throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        else return calculatedMac;
    }

    @Override
    public String calcMACStr(final byte[] data) throws CryptoDeviceException {
        // Computes the raw MAC first and formats it with the base class's bytesToString, so
        // failures surface as the same exceptions.
        return bytesToString(calcMAC(data));
    }
}
