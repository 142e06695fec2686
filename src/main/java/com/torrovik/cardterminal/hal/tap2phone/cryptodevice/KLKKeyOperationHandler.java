/*
 * Handles the key stored under "K": saving it wrapped by the keystore master key, and producing
 * its key check value. There is one instance per process, created by the first getInstance call.
 * getKeyKcv reads the stored string, hash-checks the preferences, gets key bytes from
 * AndroidCypher and passes them to EncryptionUtils.calcKCV, which wipes them after use.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.exception.SdkException;
import com.sdk.common.services.aria.NativeAriaBridge;
import com.sdk.common.utils.database.preferences.LocalePreferences;

import java.util.Random;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private final static String TAG = "KLKKeyOperationHandler";
    private static KLKKeyOperationHandler ourInstance = null;
    private static final Object instanceLock = new Object();
    private final Context context;
    private final Random random;
    private final AndroidCypher androidCypher;

    /**
     * Double-checked creation under instanceLock; only the first caller's context, random and
     * cipher are kept, and later arguments are ignored.
     */
    public static KLKKeyOperationHandler getInstance(Context contextValue, Random randomValue, AndroidCypher androidCypherValue) {
        if(ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KLKKeyOperationHandler(contextValue, randomValue, androidCypherValue);
                }
            }
        }
        return ourInstance;
    }

    private KLKKeyOperationHandler(Context contextValue, Random randomValue, AndroidCypher androidCypherValue) {
        this.context = contextValue;
        this.random = randomValue;
        this.androidCypher = androidCypherValue;
    }

    /**
     * The hash check only reports a mismatch; the stored string is returned either way.
     */
    private String getKlkKeyStr() {
        String encryptedKlkKeyStr = LocalePreferences.get(context, "K");
        if(!HashSumPreferences.check(context)) {
            EncryptionUtils.writeIntegrityCheckBitToken();
        }
        return encryptedKlkKeyStr;
    }

    @Override
    public void saveKey(byte[] data) throws CryptoDeviceException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                EncryptionUtils.saveKeyDirectly(context, data, "K");
            } else {
                Logger.instance().e(TAG, "Cannot save key directly. Android version is lower than M");
            }
        } catch (SdkException e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            Logger.instance().e(TAG, "saveKey fail: " + e.getMessage());
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        String klkKeyStr = getKlkKeyStr();
        byte[] decryptedKey = androidCypher.getDecryptedKey(context, klkKeyStr);
        byte[] withoutPadding = androidCypher.emptyBytes();
        return EncryptionUtils.calcKCV(
                withoutPadding,
                decryptedKey,
                klkKeyStr,
                random,
                androidCypher);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        byte[] klkKcv = getKeyKcv();
        return bytesToString(klkKcv);
    }
}
