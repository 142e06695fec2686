/*
 * Loads a key into the PIN pad through PPWriteKey_Api and reads back a three-byte check value,
 * using one lazily created instance. A nonzero write status becomes a CryptoDeviceException
 * carrying NOT_LOADED_MPIN. getKeyKcv runs PPDes_Api over a zero block, and getKeyKcvStr formats
 * the bytes through the inherited bytesToString.
 */
package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.PinpadApi;
import app.util.codec.ByteUtils2;

import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_INDEX_1;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_INDEX_3;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_MODE_0;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_MODE_1;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_USAGE_FLAG;

public class PinKeyHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "g";
    private static PinKeyHandler instance;
    private static final Object lock = new Object();

    /**
     * The second null test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static PinKeyHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PinKeyHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // Writes to KEY_INDEX_1 with KEY_MODE_1, KEY_USAGE_FLAG and one byte parsed from hex "FF";
        // MacKeyHandler makes the same call with KEY_INDEX_2.
        int result = PinpadApi.PPWriteKey_Api(KEY_MODE_0, KEY_INDEX_1, key, KEY_MODE_1, KEY_USAGE_FLAG, ByteUtils2.fromHex("FF"));
        if (result != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        byte[] kcv = new byte[3];
        byte[] data = CryptoUtils.zeroBlock();
        byte[] output = new byte[8];
        // Passes KEY_MODE_1 as both the first and third arguments, then keeps the first three of
        // the eight output bytes.
        PinpadApi.PPDes_Api(KEY_MODE_1, KEY_INDEX_3, KEY_MODE_1, data, data.length, output);
        System.arraycopy(output, 0, kcv, 0, kcv.length);
        return kcv;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
