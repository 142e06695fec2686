/*
 * Stores the D key encrypted in LocalePreferences under its parent key and encrypts or decrypts
 * data with it, through a single shared instance. encrypt and decrypt both read the stored hex
 * through getDKKeyStr and decrypt it with the AndroidCypher. They then hand the plain key to
 * EncryptionUtils, passing isTDES through. saveKey works only on Android M or later and turns an
 * SdkException into NOT_LOADED_DK.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;

import app.util.codec.ByteUtils2;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneDKKeyOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.exception.SdkException;
import com.sdk.common.services.aria.NativeAriaBridge;
import com.sdk.common.utils.database.preferences.LocalePreferences;

import java.util.Random;

public class DKKeyOperationHandler extends AbstractOperationHandler implements Tap2PhoneDKKeyOperationHandler {

    private static final String TAG = DKKeyOperationHandler.class.getSimpleName();

    private static final Object instanceLock = new Object();
    private static DKKeyOperationHandler ourInstance;

    private final Context context;
    private final Random random;
    private final AndroidCypher androidCypher;

    /**
     * The first call's arguments fix the instance; later calls return that instance and ignore
     * their own context, random and cipher.
     */
    public static DKKeyOperationHandler getInstance(Context context, Random random, AndroidCypher androidCypher) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null)
                    ourInstance = new DKKeyOperationHandler(context, random, androidCypher);
            }
        }

        return ourInstance;
    }

    private DKKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
        this.context = context;
        this.random = random;
        this.androidCypher = androidCypher;
    }

    /**
     * Returns the stored hex even when HashSumPreferences.check fails; in that case it first calls
     * EncryptionUtils.writeIntegrityCheckBitToken.
     */
    private String getDKKeyStr() {
        String parentKeyString = LocalePreferences.get(context, "D");
        if (!HashSumPreferences.check(context)) EncryptionUtils.writeIntegrityCheckBitToken();
        return parentKeyString;
    }

    @Override
    public void saveKey(byte[] bytes) throws CryptoDeviceException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String dkTag = "D";
                // The new key is encrypted under the key that EncryptionUtils.getParentKey names
                // for "D", which is read from preferences and decrypted first.
                String parentTag = EncryptionUtils.getParentKey(dkTag);
                String parentKeyString = LocalePreferences.get(context, parentTag);
                byte[] parentKeyBytes = androidCypher.getDecryptedKey(context, parentKeyString);
                EncryptionUtils.saveEncryptedKey(context, bytes, parentKeyBytes, dkTag, random, androidCypher);
            } else {
                // Below Android M nothing is stored and no exception reaches the caller.
                Logger.instance().e(TAG, "Cannot save key directly. Android version is lower than M");
            }
        } catch (SdkException e) {
            new NativeAriaBridge().configure(0x0D, (byte) -128);
            Logger.instance().d(TAG, "saveKey fail: " + e.getMessage());
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
        }
    }

    @Override
    public byte[] encrypt(byte[] data, boolean isTDES) throws CryptoDeviceException {
        String keyString = getDKKeyStr();
        // getDecryptedKey gives null for a missing key or one it cannot decrypt, and that null is
        // passed to EncryptionUtils as it is.
        byte[] decryptedKey = androidCypher.getDecryptedKey(context, keyString);
        // EncryptionUtils.encrypt gives the ciphertext as hex; it is returned as bytes, like decrypt.
        return ByteUtils2.fromHex(
            EncryptionUtils.encrypt(
                data,
                decryptedKey,
                keyString,
                random,
                androidCypher,
                isTDES
            )
        );
    }

    @Override
    public byte[] decrypt(byte[] data, boolean isTDES) throws CryptoDeviceException {
        String keyString = getDKKeyStr();
        // Unlike encrypt, the stored hex is not passed on, and the result comes back as bytes
        // without hex decoding.
        byte[] decryptedKey = androidCypher.getDecryptedKey(context, keyString);
        return EncryptionUtils.decrypt(
            data,
            decryptedKey,
            random,
            androidCypher,
            isTDES
        );
    }
}
