/*
 * Writes a key into the PIN pad and reads back a three-byte check value, using one shared instance
 * created on first use. saveKey turns any nonzero status from PPWriteWKey_Api into a
 * CryptoDeviceException. getKeyKcv runs PPDes_Api over a zero block, and getKeyKcvStr formats that
 * result through the inherited bytesToString.
 */
package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.PinpadApi;

import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_INDEX_3;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_MODE_1;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_MODE_2;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_USAGE_FLAG;

public class LogKeyHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "e";
    private static LogKeyHandler instance;
    private static final Object lock = new Object();

    /**
     * Double-checked creation: the second null test under the lock stops two threads that both saw
     * null from building two instances.
     */
    public static LogKeyHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LogKeyHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // Passes 2 and 1 before the usage flag; WorkKeyHandler makes the same call with 2 and 2.
        int result = PinpadApi.PPWriteWKey_Api(2, 1, KEY_USAGE_FLAG, key);
        if (result != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        byte[] kcv = new byte[3];
        byte[] data = CryptoUtils.zeroBlock();
        byte[] output = new byte[8];
        PinpadApi.PPDes_Api(KEY_MODE_1, KEY_INDEX_3, KEY_MODE_2, data, data.length, output);
        // Keeps the first three of the eight output bytes as the check value.
        System.arraycopy(output, 0, kcv, 0, kcv.length);
        return kcv;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
