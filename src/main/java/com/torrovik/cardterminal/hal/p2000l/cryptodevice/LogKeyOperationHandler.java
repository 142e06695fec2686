/*
 * Loads one key into the PIN pad and uses it to encrypt and decrypt data, all through one
 * PinpadBinder. Each operation turns bytes into a hex string for the device and turns hex results
 * back into bytes. Any device exception is logged with its stack trace and rethrown as a
 * CryptoDeviceException with an error code for that operation. A single lazily created instance is
 * shared, and the check value is read through EncryptionUtils.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import app.util.codec.ByteUtils2;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.basewin.services.PinpadBinder;

/**
 *
 * Handler for LOG key operation.
 *
 */
public class LogKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor,
        KeyCipher{
    private static final String TAG = LogKeyOperationHandler.class.getSimpleName();

    private static LogKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final PinpadBinder pinPad;

    /**
     * Returns the shared instance, creating it on the first call with double-checked locking;
     * later calls ignore their pinPad argument, so the handler keeps the binder it was first
     * given.
     */
    public static LogKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new LogKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    /**
     * This constructor is public, so code can also build separate instances outside getInstance.
     */
    public LogKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        String keyValueHex = ByteUtils2.toHex(key);
        try {
            // The key is sent as hex, two characters per byte, so a 16-byte key becomes a
            // 32-character string.
            pinPad.loadTDKeyByArea(4, 2, keyValueHex, null);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));

            // The caught exception is not attached as a cause; its details survive only in the log
            // line above.
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_LOG_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // No key bytes are passed; EncryptionUtils gets only the binder and the pair (4, 5), which
        // differs from the (4, 2) used to load the key.
        return EncryptionUtils.calcKCV(pinPad, 4, 5);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        String dataHex = ByteUtils2.toHex(data);

        try {
            // The device answers with a hex string, which is decoded back to bytes on the next
            // line.
            String result = pinPad.encryptDataByArea(4, 2, 2, dataHex);

            return ByteUtils2.fromHex(result);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));

            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        String dataHex = ByteUtils2.toHex(data);

        try {
            // Uses the same three numbers as encrypt, so data encrypted there can be passed back
            // here.
            String result = pinPad.decryptDataByArea(4, 2, 2, dataHex);

            return ByteUtils2.fromHex(result);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));

            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
    }


}
