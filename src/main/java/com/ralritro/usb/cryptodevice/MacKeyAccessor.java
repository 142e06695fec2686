package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.PinpadApi;

/**
 * Process-wide object, created on the first getInstance call and reused afterwards. It stores the
 * MAC key and computes MACs on the pin pad.
 */
public class MacKeyAccessor extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator {
    private static final String logTag = "k";
    private static MacKeyAccessor instance;
    private static final Object lock = new Object();

    public static MacKeyAccessor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MacKeyAccessor();
                }
            }
        }
        return instance;
    }

    /**
     * @param data MAC key
     * @throws CryptoDeviceException Throws a CryptoDeviceException with error code as NOT_LOADED_SMAC
     *                               if something goes wrong
     */
    @Override
    public void saveKey(byte data[]) throws CryptoDeviceException {
        int ret = PinpadApi.PPWriteWKey_Api(2, 0, 131, data);
        if (ret != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    /**
     * @return KCV (Key Check Value). Used to confirm the correctness of the loaded MAC key
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Runs PPDes_Api over CryptoUtils.zeroBlock() and keeps bytes 0-2 of the 8-byte output as
        // the check value.
        byte[] zero_data = CryptoUtils.zeroBlock();
        byte[] kcv = new byte[8];
        byte[] kcv_result = new byte[3];
        PinpadApi.PPDes_Api(2, 3, 2, zero_data, zero_data.length, kcv);
        System.arraycopy(kcv, 0, kcv_result, 0, 3);
        return kcv_result;
    }

    /**
     * @return Key KCV (Key Check Value) in hex string. Used to confirm the correctness of the loaded MAC key
     */
    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    /**
     * Get the mac value by mac calculation algorithm.
     *
     * @param data Data to calculate MAC from
     * @return MAC
     * @throws CryptoDeviceException Throws a CryptoDeviceException with error code as NOT_CALC_MAC
     *                               if something goes wrong
     */
    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        // data must not be null, since data.length is read before the call. The MAC is written
        // into an 8-byte buffer and any nonzero return raises NOT_CALC_MAC.
        byte[] mach = new byte[8];
        final int macAlg = 0;
        final int keyStorageId = 3;
        final int keyId = 0;
        int ret = PinpadApi.PPMac_Api(macAlg, keyStorageId, data,
                data.length, mach, keyId);
        if (ret == 0) {
            return mach;
        } else {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
    }

    /**
     * Get the mac value in hex string by mac calculation algorithm.
     *
     * @param data Data to calculate MAC from
     * @return MAC in hex string
     * @throws CryptoDeviceException Throws a CryptoDeviceException with error code as NOT_CALC_MAC
     *                               if something goes wrong
     */
    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        return bytesToString(calcMAC(data));
    }
}
