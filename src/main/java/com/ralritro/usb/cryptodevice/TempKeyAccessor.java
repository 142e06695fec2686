package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.PinpadApi;

/**
 * Process-wide object, created on the first getInstance call. It loads the temporary key with
 * PPWriteMKey_Api and reports its check value.
 */
public class TempKeyAccessor extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String logTag = "n";
    private static TempKeyAccessor instance;
    private static final Object lock = new Object();

    public static TempKeyAccessor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TempKeyAccessor();
                }
            }
        }
        return instance;
    }

    /**
     * @param data Temporary key
     * @throws CryptoDeviceException Throws a CryptoDeviceException with error code as NOT_LOADED_TEMP_KEY
     *                               if something goes wrong
     */
    @Override
    public void saveKey(byte data[]) throws CryptoDeviceException {
        // Any nonzero return raises NOT_LOADED_TEMP_KEY.
        int ret = PinpadApi.PPWriteMKey_Api(3, 3, data);
        if (ret != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    /**
     * @return KCV (Key Check Value). Used to confirm the correctness of the loaded temporary key
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Same check-value scheme as MacKeyAccessor but with a different PPDes_Api key selector.
        // Bytes 0-2 of the 8-byte output are returned.
        byte[] zeroData = CryptoUtils.zeroBlock();
        byte[] kcv = new byte[8];
        byte[] kcvResult = new byte[3];
        int ret = PinpadApi.PPDes_Api(3, 3, 1, zeroData, zeroData.length, kcv);
        if (ret != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
        System.arraycopy(kcv, 0, kcvResult, 0, 3);
        return kcvResult;
    }

    /**
     * @return Key KCV (Key Check Value) in hex string. Used to confirm the correctness of the loaded temporary key
     */
    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
