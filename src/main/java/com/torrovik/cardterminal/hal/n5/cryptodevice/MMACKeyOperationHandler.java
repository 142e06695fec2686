package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.dorvovan.oaf.apiv3.device.pinpad.G_2;
import com.dorvovan.oaf.apiv3.device.pinpad.a_2;
import com.dorvovan.oaf.apiv3.device.pinpad.b_2;
import com.dorvovan.oaf.apiv3.device.pinpad.f_2;
import com.dorvovan.oaf.apiv3.device.pinpad.o_2;
import com.dorvovan.oaf.apiv3.device.pinpad.z_2;

/**
 * This class implements key-related operations with MMAC Dorvovan key
 */

public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, KeyCipher, MACCalculator {

    private static MMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final z_2 pinPad;

    public static MMACKeyOperationHandler getInstance(z_2 pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }


    private MMACKeyOperationHandler(z_2 pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] keyValue) throws CryptoDeviceException {
        if(pinPad.b(KeyManager.MMAC_KEY_IDX)){
            pinPad.c(KeyManager.MMAC_KEY_IDX);
        }
        // The conditional call on the index runs before keyValue is dereferenced. A null keyValue
        // therefore throws NullPointerException only after that call has run.
        pinPad.c(KeyManager.MMAC_KEY_IDX, keyValue, keyValue.length, 0);
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {

        // The same call comes before every key use in these handlers. Keep it ahead of the key
        // operation.
        pinPad.a(a_2.DES);
        byte[] kcvData = EncryptionUtils.getZeroData();
        // Eight zero bytes go in. The first 3 bytes of the output are kept as the check value.
        byte[] encryptedData = pinPad.b(KeyManager.MMAC_KEY_IDX, kcvData, kcvData.length);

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

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        pinPad.a(a_2.DES);
        // Encrypt and decrypt differ only in the last argument. Both throw NullPointerException on
        // null data.
        return pinPad.a(KeyManager.MMAC_KEY_IDX, G_2.TDKEY, data, data.length, f_2.KEY_ALL, b_2.ENCRYPT);
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        pinPad.a(a_2.DES);
        return pinPad.a(KeyManager.MMAC_KEY_IDX, G_2.TDKEY, data, data.length, f_2.KEY_ALL, b_2.DECRYPT);
    }

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        pinPad.a(a_2.DES);
        // Uses the same index as encrypt and decrypt, so replacing the key through saveKey changes
        // MACs and ciphertexts alike.
        return pinPad.a(KeyManager.MMAC_KEY_IDX, o_2.X919, data);
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        return bytesToString(calcMAC(data));
    }
}
