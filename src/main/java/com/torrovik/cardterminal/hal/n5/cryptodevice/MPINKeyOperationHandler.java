/*
 * Works with the key in pinpad slot 1: saveKey stores key bytes there, and getKeyKcv derives a
 * 3-byte check value from 8 zero bytes processed in DES mode. The steps match the MMAC handler's
 * except for the slot number.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.dorvovan.oaf.apiv3.device.pinpad.CipherAlgorithm;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

/**
 * This class implements key-related operations with MPIN Dorvovan key
 */

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static MPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinpadController pinPad;


    /**
     * The first call fixes the controller for the process; arguments on later calls are ignored.
     */
    public static MPINKeyOperationHandler getInstance(PinpadController pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }


    private MPINKeyOperationHandler(PinpadController pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] keyValue) throws CryptoDeviceException {
        if(pinPad.isKeyValid(KeyManager.MPIN_KEY_IDX)){
            pinPad.isKeyExist(KeyManager.MPIN_KEY_IDX);
        }
        // keyValue must be non-null because its length is read, and the full array is passed with
        // offset 0.
        pinPad.readData(KeyManager.MPIN_KEY_IDX, keyValue, keyValue.length, 0);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        pinPad.setPinMode(CipherAlgorithm.DES);
        byte[] kcvData = EncryptionUtils.getZeroData();
        byte[] encryptedData = pinPad.xorData(KeyManager.MPIN_KEY_IDX, kcvData, kcvData.length);

        // Null from the device gives null; otherwise bytes 0 to 2 of the output are copied, and an
        // output under 3 bytes makes arraycopy throw.
        if(encryptedData == null){
            return null;
        }
        byte[] result = new byte[3];
        System.arraycopy(encryptedData, 0, result, 0, 3);
        return result;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // A null check value is passed on to bytesToString unchanged.
        return bytesToString(getKeyKcv());
    }
}
