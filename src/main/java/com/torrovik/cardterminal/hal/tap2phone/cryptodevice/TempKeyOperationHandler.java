/*
 * Manages one key stored under the preference name "T". saveKey writes it with
 * EncryptionUtils.saveKeyDirectly on API 23 and above. getKeyKcv reads the stored string, unwraps
 * it with AndroidCypher, and computes a check value with EncryptionUtils.calcKCV over
 * androidCypher.emptyBytes(). getKeyKcvStr formats that result with the inherited bytesToString. A
 * single lazily created instance keeps the Context, Random and AndroidCypher from the first
 * getInstance call.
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

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

	private static final String TAG = "TempKeyOperationHandler";

	private static TempKeyOperationHandler ourInstance;
	private static final Object instanceLock = new Object();

	private final Context context;
	private final Random random;
	private final AndroidCypher androidCypher;

	/**
	 * The inner null check under instanceLock stops racing threads from building two instances.
	 * Arguments passed on later calls are ignored.
	 */
	public static TempKeyOperationHandler getInstance(Context context, Random random, AndroidCypher androidCypher) {
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new TempKeyOperationHandler(context, random, androidCypher);
				}
			}
		}

		return ourInstance;
	}

	private TempKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
		this.context = context;
		this.random = random;
		this.androidCypher = androidCypher;
	}

	/**
	 * A failed integrity check only writes a token; the stored string is still returned.
	 */
	private String getTmpKeyStr() {
		String tmpKey = LocalePreferences.get(context, "T");
		if (!HashSumPreferences.check(context)) {
			EncryptionUtils.writeIntegrityCheckBitToken();
		}

		return tmpKey;
	}

	@Override
	public void saveKey(byte[] bytes) throws CryptoDeviceException {
		try {
			// Below API 23 the key is not saved; an error is logged and no exception reaches the
			// caller.
			if (Build.VERSION.SDK_INT >= 23) {
				EncryptionUtils.saveKeyDirectly(context, bytes, "T");
			} else {
				//Fixme: versions below Android M are not supported
				Logger.instance().e(TAG, "Cannot save key directly. Android version is lower than M");
			}
		} catch (SdkException e) {
			// Only SdkException is converted, to NOT_LOADED_TEMP_KEY; other exceptions propagate
			// unchanged.
			new NativeAriaBridge().configure(13, ((byte)0x80));
			Logger.instance().e(TAG, "saveKey fail: " + e.getMessage());
			throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
		}
	}

	@Override
	public byte[] getKeyKcv() throws CryptoDeviceException {
		String keyAlias = getTmpKeyStr();
		// The same stored string serves both to unwrap the key and as an argument to calcKCV.
		byte[] existedKey = androidCypher.getDecryptedKey(context, keyAlias);
		return EncryptionUtils.calcKCV(androidCypher.emptyBytes(), existedKey, keyAlias, random, androidCypher);
	}

	@Override
	public String getKeyKcvStr() throws CryptoDeviceException {
		// The string form depends on getKeyKcv, so it reads and unwraps the stored key again on
		// every call.
		return bytesToString(getKeyKcv());
	}
}
