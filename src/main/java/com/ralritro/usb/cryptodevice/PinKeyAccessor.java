/*
 * Lazily created singleton that writes a PIN working key to the pinpad through PinpadApi and
 * reports a failed write as an exception; no check value is available for this key.
 */
package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.ex.trans.api.PinpadApi;

public class PinKeyAccessor extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String logTag = "l";
    private static PinKeyAccessor instance;
    private static final Object lock = new Object();

    /**
     * Double-checked locking on lock creates one shared instance; later calls return it without
     * entering the lock.
     */
    public static PinKeyAccessor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PinKeyAccessor();
                }
            }
        }
        return instance;
    }

    /**
     * @param data PIN key
     * @throws CryptoDeviceException Throws a CryptoDeviceException with error code as NOT_LOADED_SPIN
     *                               if something goes wrong
     */
    @Override
    public void saveKey(byte data[]) throws CryptoDeviceException {
        // Any nonzero status from the write becomes NOT_LOADED_SPIN; the device status code itself
        // is not passed on.
        int ret = PinpadApi.PPWriteWKey_Api(1, 3, 131, data);
        if (ret != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
        }
    }

    /**
     * Not implemented; logs an error.
     *
     * @return An empty array
     */
    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Callers get an empty array rather than an exception, so a zero-length result means no
        // check value.
        Logger.instance().e(logTag, "getKeyKcv is not implemented");
        return new byte[0];
    }

    /**
     * Not implemented; logs an error.
     *
     * @return null
     */
    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Unlike getKeyKcv this gives null, so callers comparing the string must check for null
        // first.
        Logger.instance().e(logTag, "getKeyKcvStr is not implemented");
        return null;
    }
}
