/*
 * Works with the key in pinpad slot 2: it stores key bytes, derives a 3-byte check value, encrypts
 * and decrypts data, and computes MACs with that key. Each cryptographic method first sets the
 * shared controller to DES mode and then makes one controller call. KeyManager hands this one
 * instance to several of its slots, so all of them act on slot 2.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.dorvovan.oaf.apiv3.device.pinpad.KeyUsage;
import com.dorvovan.oaf.apiv3.device.pinpad.CipherAlgorithm;
import com.dorvovan.oaf.apiv3.device.pinpad.CryptoDirection;
import com.dorvovan.oaf.apiv3.device.pinpad.KeyScope;
import com.dorvovan.oaf.apiv3.device.pinpad.CipherMode;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

/**
 * This class implements key-related operations with MMAC Dorvovan key
 */

public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher, MACCalculator {

    private static MMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinpadController pinPad;

    /**
     * Only the first caller's controller is kept.
     */
    public static MMACKeyOperationHandler getInstance(PinpadController pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }


    private MMACKeyOperationHandler(PinpadController pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] keyValue) throws CryptoDeviceException {
        if(pinPad.isKeyValid(KeyManager.MMAC_KEY_IDX)){
            pinPad.isKeyExist(KeyManager.MMAC_KEY_IDX);
        }
        // keyValue must be non-null; its full length is passed with offset 0.
        pinPad.readData(KeyManager.MMAC_KEY_IDX, keyValue, keyValue.length, 0);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {

        pinPad.setPinMode(CipherAlgorithm.DES);
        byte[] kcvData = EncryptionUtils.getZeroData();
        // Processes 8 zero bytes with the slot 2 key; unlike the KLK handler, there is no validity
        // check first.
        byte[] encryptedData = pinPad.xorData(KeyManager.MMAC_KEY_IDX, kcvData, kcvData.length);

        // A null from the device is returned as null, where the KLK handler returns three zero
        // bytes instead; otherwise the first 3 output bytes form the check value.
        if(encryptedData == null){
            return null;
        }
        byte[] result = new byte[3];
        System.arraycopy(encryptedData, 0, result, 0, 3);
        return result;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        pinPad.setPinMode(CipherAlgorithm.DES);
        // Uses TDKEY usage with KEY_ALL scope; data must be non-null and is processed in full,
        // with the direction as the only difference from decrypt.
        return pinPad.processCipherWithKey(KeyManager.MMAC_KEY_IDX, KeyUsage.TDKEY, data, data.length, KeyScope.KEY_ALL, CryptoDirection.ENCRYPT);
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        pinPad.setPinMode(CipherAlgorithm.DES);
        return pinPad.processCipherWithKey(KeyManager.MMAC_KEY_IDX, KeyUsage.TDKEY, data, data.length, KeyScope.KEY_ALL, CryptoDirection.DECRYPT);
    }

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        pinPad.setPinMode(CipherAlgorithm.DES);
        // The MAC comes from generatePinBlock in X919 mode over the whole data array, and
        // calcMACStr formats this same result.
        return pinPad.generatePinBlock(KeyManager.MMAC_KEY_IDX, CipherMode.X919, data);
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        return bytesToString(calcMAC(data));
    }
}
