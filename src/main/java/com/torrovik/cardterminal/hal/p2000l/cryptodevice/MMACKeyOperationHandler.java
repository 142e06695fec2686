/*
 * Loads one key into two places on the PIN pad, then uses it to encrypt, decrypt and calculate
 * MACs. Every device call goes through the shared PinpadBinder with hex strings in both
 * directions. Failures are logged and turned into a CryptoDeviceException with an error code for
 * that operation, except that a badly shaped MAC result returns null instead. A single lazily
 * created instance is shared.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import app.util.codec.ByteUtils2;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.basewin.services.PinpadBinder;

/**
 *
 * Handler for MMAC key operation.
 *
 */
public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor,
        MACCalculator, KeyCipher {
    private static final String TAG = MMACKeyOperationHandler.class.getSimpleName();

    private static MMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final PinpadBinder pinPad;


    /**
     * Double-checked lazy creation; only the first caller's pinPad is kept, and later arguments
     * are ignored.
     */
    public static MMACKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private MMACKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        String keyValueHex = ByteUtils2.toHex(key);
        try {
            // The same hex key is loaded twice, first with (2, 2) and then with (4, 2). If the
            // second call throws, the first load has already happened and is not undone.
            pinPad.loadMainKeyWithKcvByArea(2, 2, keyValueHex, null);
            pinPad.loadMainKeyWithKcvByArea(4, 2, keyValueHex, null);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));

            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // The check value is read with (2, 2), the same pair as the first load above.
        return EncryptionUtils.calcKCV(pinPad, 2, 2);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        String dataHex = ByteUtils2.toHex(data);

        try {
            // Encryption and decryption both use (2, 2, 2), so they invert each other on this key.
            String result = pinPad.encryptDataByArea(2, 2, 2, dataHex);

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
            // The result is hex from the device; ByteUtils2.fromHex turns it back into bytes.
            String result = pinPad.decryptDataByArea(2, 2, 2, dataHex);

            return ByteUtils2.fromHex(result);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));

            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
    }

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        String dataHex = ByteUtils2.toHex(data);

        try {
            // The device returns the MAC as hex text, or null.
            String macHex = pinPad.calcMACByArea(2, 2, dataHex, 2);
            if (macHex == null) {
                return null;
            }
            // A valid MAC here is exactly 16 hex characters, which is 8 bytes. A null result or
            // any other length gives null instead of an exception, so callers must check for null.
            if (macHex.length() != 16) {
                return null;
            }

            return ByteUtils2.fromHex(macHex);
        } catch (Exception e) {
            // Unlike the other failures, this one is logged as a warning with only the exception
            // text and no stack trace.
            Logger.instance().w(TAG, String.format("While calculate MAC get exception %s",
                    new Object[]{e.toString()} ));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        // calcMAC can return null, and that null is passed straight to bytesToString.
        return bytesToString(calcMAC(data));
    }


}
