package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.dorvovan.oaf.apiv3.device.pinpad.a_2;
import com.dorvovan.oaf.apiv3.device.pinpad.z_2;

/**
 * This class implements key-related operations with MPIN Dorvovan key
 */

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static MPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final z_2 pinPad;


    public static MPINKeyOperationHandler getInstance(z_2 pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }


    private MPINKeyOperationHandler(z_2 pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] keyValue) throws CryptoDeviceException {
        // This check and removal run before keyValue is dereferenced. A null keyValue throws
        // NullPointerException only after that call has run.
        if(pinPad.b(KeyManager.MPIN_KEY_IDX)){
            pinPad.c(KeyManager.MPIN_KEY_IDX);
        }
        pinPad.c(KeyManager.MPIN_KEY_IDX, keyValue, keyValue.length, 0);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        pinPad.a(a_2.DES);
        byte[] kcvData = EncryptionUtils.getZeroData();
        // The KCV is the first 3 bytes of the 8-byte zero block encrypted under MPIN_KEY_IDX.
        byte[] encryptedData = pinPad.b(KeyManager.MPIN_KEY_IDX, kcvData, kcvData.length);

        // A null output is passed on as null. A non-null output shorter than 3 bytes would throw
        // from arraycopy.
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
}
