/*
 * Manages the MPIN key in the same way as the MMAC handler. saveKey encrypts the given key bytes
 * under the key at the parent entry named by EncryptionUtils.getParentKey and stores them under
 * KeyManager.MPIN_KEY. getKeyKcv decrypts the stored entry and derives its check value.
 * getInstance creates a single instance that holds the Context, Random and AndroidCypher it is
 * given.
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

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

  private static final String TAG = "MPINKeyOperationHandler";
  private static final Object instanceLock = new Object();

  private static MPINKeyOperationHandler ourInstance;

  private final Context context;
  private final Random random;
  private final AndroidCypher androidCypher;

  public static MPINKeyOperationHandler getInstance(Context context, Random random, AndroidCypher androidCypher) {

    if (ourInstance == null) {
      synchronized (instanceLock) {
        if (ourInstance == null) {
          ourInstance = new MPINKeyOperationHandler(context, random, androidCypher);
        }
      }
    }
    return ourInstance;
  }

  private MPINKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
    this.context = context;
    this.random = random;
    this.androidCypher = androidCypher;
  }

  /**
   * Even when the HashSumPreferences check fails, the stored MPIN string is still returned; the
   * failure only causes the integrity check bit token to be written first.
   */
  private String getMPINKeyStr() {
    String keyStr = LocalePreferences.get(context, KeyManager.MPIN_KEY);
    if (!HashSumPreferences.check(context)) {
      EncryptionUtils.writeIntegrityCheckBitToken();
    }
    return keyStr;
  }

  // Stores the MPIN key encrypted under its parent key
  @Override
  public void saveKey(byte[] data) throws CryptoDeviceException {
    // On Android versions before M the key is not saved; the method logs an error and returns
    // without throwing.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        String mpinStr = KeyManager.MPIN_KEY;
        // The parent entry is fetched and decrypted to raw bytes, since
        // EncryptionUtils.saveEncryptedKey needs the parent key to encrypt the MPIN key.
        String mikKeyStr = LocalePreferences.get(context, EncryptionUtils.getParentKey(mpinStr));
        byte[] ikKey = androidCypher.getDecryptedKey(context, mikKeyStr);
        EncryptionUtils.saveEncryptedKey(context, data, ikKey, mpinStr, random, androidCypher);
      } else {
        Logger.instance().e(TAG, "Cannot save key directly. Android version is lower than M");
      }
    } catch (SdkException e) {
      // On SdkException, the native bridge is configured with the keystore error constants and the
      // failure is logged before a CryptoDeviceException is thrown.
      com.sdk.common.services.aria.NativeAriaBridge lib = new NativeAriaBridge();
      lib.configure(KeyManager.KEYSTORE_ERROR_NUM, KeyManager.KEYSTORE_CRITICAL_ERROR);
      Logger.instance().d(TAG, "saveKey fail: " + e.getMessage());
      throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
    }
  }

  @Override
  public byte[] getKeyKcv() throws CryptoDeviceException {
    String keyStr = getMPINKeyStr();
    byte[] key = androidCypher.getDecryptedKey(context, keyStr);
    // The stored MPIN string is decrypted, then calcKCV runs over androidCypher.emptyBytes() with
    // that key.
    return EncryptionUtils.calcKCV(androidCypher.emptyBytes(), key, keyStr, random, androidCypher);
  }

  @Override
  public String getKeyKcvStr() throws CryptoDeviceException {
    // Returns getKeyKcv's bytes as text via bytesToString.
    return bytesToString(getKeyKcv());
  }
}
