/*
 * Keeps the SM key stored encrypted in LocalePreferences and computes MACs and the key check value
 * with it. The MAC step for each cipher is left to subclasses through calculateMAC. Each operation
 * reads the stored hex through getSMacKeyStr and decrypts it with the AndroidCypher or
 * EncryptionUtils.transformKey, which needs Android M or later. An SdkException triggers a
 * NativeAriaBridge configure call and becomes a CryptoDeviceException.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;

import app.util.codec.ByteUtils2;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.exception.SdkException;
import com.sdk.common.services.aria.NativeAriaBridge;
import com.sdk.common.utils.database.preferences.LocalePreferences;

import java.util.Random;

public abstract class AbstractSMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator {

    private static final String TAG = AbstractSMACKeyOperationHandler.class.getSimpleName();

    protected static final Object instanceLock = new Object();
    protected static AbstractSMACKeyOperationHandler ourInstance;

    private final Context context;
    private final Random random;
    private final AndroidCypher androidCypher;

    protected AbstractSMACKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
        this.context = context;
        this.random = random;
        this.androidCypher = androidCypher;
    }

    /**
     * Returns the stored hex even when HashSumPreferences.check fails; in that case it first calls
     * EncryptionUtils.writeIntegrityCheckBitToken.
     */
    private String getSMacKeyStr() {
        String parentKeyString = LocalePreferences.get(context, "SM");
        if (!HashSumPreferences.check(context)) EncryptionUtils.writeIntegrityCheckBitToken();
        return parentKeyString;
    }

    @Override
    public void saveKey(byte[] decryptedKey) throws CryptoDeviceException {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String smacTag = "SM";

                // Find parent of SM key
                String parentTag = EncryptionUtils.getParentKey(smacTag);

                // Get parent key string
                String keyStringHex = LocalePreferences.get(context, parentTag);

                // Get parent key bytes
                byte[] parentKeyBytes = androidCypher.getDecryptedKey(context, keyStringHex);

                // Save encrypted key
                EncryptionUtils.saveEncryptedKey(context, decryptedKey, parentKeyBytes, smacTag, random, androidCypher);
            } else {
                Logger.instance().e(TAG, "Cannot save key directly. Android version is lower than M");
            }
        } catch (SdkException e) {
            new NativeAriaBridge().configure(0x0D, (byte) -128);
            Logger.instance().d(TAG, "saveKey fail: " + e.getMessage());
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        String keyString = getSMacKeyStr();
        // The zero block from emptyBytes has the cipher's block size, 8 bytes for 3DES or 16 for
        // AES, and goes to calcKCV together with the decrypted key.
        byte[] decryptedKey = androidCypher.getDecryptedKey(context, keyString);
        return EncryptionUtils.calcKCV(
            androidCypher.emptyBytes(),
            decryptedKey,
            keyString,
            random,
            androidCypher
        );
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    abstract byte[] calculateMAC(byte[] key, byte[] data) throws CryptoDeviceException;

    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        byte[] key = null;
        byte[] smacKeyBytes = ByteUtils2.fromHex(getSMacKeyStr());
        // An empty stored key, together with a passing integrity check and empty hash-sum data,
        // yields 8 zero bytes instead of a MAC, and nothing is decrypted.
        if (smacKeyBytes.length == 0 &&
            HashSumPreferences.check(context) &&
            HashSumPreferences.isEmpty(context)
        ) return new byte[8];
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                key = EncryptionUtils.transformKey(context, smacKeyBytes, EncryptionUtils.Mode.DECRYPT);
            } else {
                Logger.instance().e(TAG, "Cannot calc mac directly. Android version is lower than M");
            }
        } catch (SdkException e) {
            Logger.instance().d(TAG, "calcMac fail: " + e.getMessage());
            new NativeAriaBridge().configure(0x0D, (byte) -128);
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }

        // Below Android M the key is still null at this point, so calcMAC fails with NOT_CALC_MAC.
        if (key == null) throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);

        // Subclasses receive the plain key bytes, which are overwritten once calculateMAC returns,
        // so they must not keep a reference to them.
        byte[] result = calculateMAC(key, data);

        // Overwrite the plain key in memory
        random.nextBytes(key);

        return result;
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        return bytesToString(calcMAC(data));
    }
}
