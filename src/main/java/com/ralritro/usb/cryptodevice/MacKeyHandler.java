/*
 * Loads a key into the PIN pad through PPWriteKey_Api and reads back a three-byte check value,
 * using one instance created on first use. A nonzero write status becomes a CryptoDeviceException
 * carrying NOT_LOADED_MMAC. getKeyKcv encrypts a zero block with PPDes_Api, and getKeyKcvStr turns
 * the result into text through the inherited bytesToString.
 */
package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.PinpadApi;
import app.util.codec.ByteUtils2;

import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_INDEX_2;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_INDEX_3;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_MODE_0;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_MODE_1;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_MODE_2;
import static com.ralritro.usb.cryptodevice.PinPadKeyManager.KEY_USAGE_FLAG;

public class MacKeyHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "f";
    private static MacKeyHandler instance;
    private static final Object lock = new Object();

    /**
     * The second null test under the lock stops two racing threads from each creating an instance.
     */
    public static MacKeyHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MacKeyHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // Writes to KEY_INDEX_2, where PinKeyHandler uses KEY_INDEX_1 with the same call, and
        // passes one byte parsed from hex "FF" as the last argument.
        int result = PinpadApi.PPWriteKey_Api(KEY_MODE_0, KEY_INDEX_2, key, KEY_MODE_1, KEY_USAGE_FLAG, ByteUtils2.fromHex("FF"));
        if (result != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        byte[] kcv = new byte[3];
        byte[] data = CryptoUtils.zeroBlock();
        byte[] output = new byte[8];
        // The first and third arguments are KEY_MODE_2 and KEY_MODE_1, the reverse of
        // LogKeyHandler's order; index KEY_INDEX_3 is the same.
        PinpadApi.PPDes_Api(KEY_MODE_2, KEY_INDEX_3, KEY_MODE_1, data, data.length, output);
        // Only the first three of the eight output bytes are returned.
        System.arraycopy(output, 0, kcv, 0, kcv.length);
        return kcv;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
