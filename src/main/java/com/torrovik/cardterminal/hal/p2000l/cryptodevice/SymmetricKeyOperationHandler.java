/*
 * Loads a symmetric key into the pin pad with loadProtectKey and uses the pin pad to encrypt and
 * decrypt byte data with it. On encrypt, the data goes through PemKeyCodec.encodeKey, is
 * hex-encoded and is handed to encryptData. The hex reply is then decoded back to bytes. On
 * decrypt, the hex-encoded input goes to decryptData, and the hex reply is decoded and passed
 * through PemKeyCodec.decodeKey, so its steps run in the opposite order. A single lazily created
 * instance holds the pin pad binder given on the first getInstance call.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.basewin.services.PinpadBinder;

import app.util.codec.ByteUtils2;
import app.util.codec.PemKeyCodec;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {

    private static final String TAG = "SymmetricKeyOperationHandler";
    private static SymmetricKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private final PinpadBinder pinPad;

    /**
     * Only the first call's pinPad is stored. Later calls return the existing instance whatever
     * binder they pass.
     */
    public static SymmetricKeyOperationHandler getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (SymmetricKeyOperationHandler.instanceLock) {
                if (ourInstance == null)
                    ourInstance = new SymmetricKeyOperationHandler(pinPad);
            }
        }
        return ourInstance;
    }

    private SymmetricKeyOperationHandler(PinpadBinder pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {

        // Hex encoding happens outside the try, so only a failing loadProtectKey call is turned
        // into NOT_LOADED_SYMMETRIC_KEY.
        String keyStr = ByteUtils2.toHex(key);
        try {
            pinPad.loadProtectKey(keyStr);
        } catch (Exception e) {

            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {

        try {
            // The data is codec-encoded first and hex-encoded second. decrypt relies on this order
            // when it undoes them in reverse. Both methods pass the same first argument, 4, to the
            // pin pad.
            String encryptedHex = pinPad.encryptData(4, ByteUtils2.toHex(PemKeyCodec.encodeKey(data)));
            // A null reply and an empty reply both give null to the caller rather than an
            // exception. For example, an encryptData result of "" returns null. Only an exception
            // thrown by the codec or the pin pad becomes CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA.
            if (encryptedHex == null) {
                return null;
            }
            if (encryptedHex.length() > 0) {
                return ByteUtils2.fromHex(encryptedHex);
            } else {
                return null;
            }

        } catch (Exception e) {

            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {

        // The input is hex-encoded before the try, so only failures from decryptData, fromHex or
        // decodeKey are mapped to CANNOT_DECRYPT_SYMMETRIC_KEY_DATA.
        String encryptedDataHex = ByteUtils2.toHex(data);
        try {
            String decryptedKey = pinPad.decryptData(4, encryptedDataHex);
            // As in encrypt, a null or empty pin pad reply yields null instead of throwing.
            if (decryptedKey == null) {
                return null;
            }
            if (decryptedKey.length() > 0) {
                // The reply is hex-decoded before decodeKey, which mirrors encrypt, where
                // encodeKey runs before toHex.
                return PemKeyCodec.decodeKey(ByteUtils2.fromHex(decryptedKey));
            } else {
                return null;
            }

        } catch (Exception e) {

            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
    }
}
