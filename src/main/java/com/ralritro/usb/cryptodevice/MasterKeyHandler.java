/*
 * Writes a key into the PIN pad with PPWriteMKey_Api and reads back a three-byte check value,
 * using one lazily created instance. A failed write throws a CryptoDeviceException carrying
 * NOT_LOADED_KCV_KLK_KEY. getKeyKcv runs PPDes_Api over a zero block, and getKeyKcvStr formats
 * that result.
 */
package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.PinpadApi;

import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_INDEX_3;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_MODE_0;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_MODE_1;

public class MasterKeyHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "c";
    private static MasterKeyHandler instance;
    private static final Object lock = new Object();

    /**
     * Double-checked creation under the lock, so concurrent first calls still yield one instance.
     */
    public static MasterKeyHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MasterKeyHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // Any nonzero status from the write counts as failure.
        int result = PinpadApi.PPWriteMKey_Api(KEY_MODE_0, KEY_INDEX_3, key);
        if (result != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        byte[] kcv = new byte[3];
        byte[] data = CryptoUtils.zeroBlock();
        byte[] output = new byte[8];
        // Uses KEY_MODE_0 and KEY_MODE_1 around KEY_INDEX_3; the first three of the eight output
        // bytes become the check value.
        PinpadApi.PPDes_Api(KEY_MODE_0, KEY_INDEX_3, KEY_MODE_1, data, data.length, output);
        System.arraycopy(output, 0, kcv, 0, kcv.length);
        return kcv;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
