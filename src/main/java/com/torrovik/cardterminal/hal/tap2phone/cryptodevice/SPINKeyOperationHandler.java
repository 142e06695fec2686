/*
 * Stores a key of type "SP" by wrapping it under a parent key before it is saved. saveKey reads
 * the parent key's stored string from LocalePreferences, under the name
 * EncryptionUtils.getParentKey gives for "SP". It unwraps that string with AndroidCypher and
 * passes both keys to EncryptionUtils.saveEncryptedKey. A single lazily created instance keeps the
 * Context, Random and AndroidCypher from the first getInstance call.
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

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

	private static final String TAG = "SPINKeyOperationHandler";

	private static SPINKeyOperationHandler ourInstance;
	private static final Object instanceLock = new Object();
	private final Context context;
	private final Random random;
	private final AndroidCypher androidCypher;

	/**
	 * The first call builds the instance under instanceLock, and the inner null check stops two
	 * racing threads from both constructing it. Arguments passed on later calls are ignored.
	 */
	public static SPINKeyOperationHandler getInstance(Context context, Random random, AndroidCypher androidCypher) {
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new SPINKeyOperationHandler(context, random, androidCypher);
				}
			}
		}

		return ourInstance;
	}

	private SPINKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
		this.context = context;
		this.random = random;
		this.androidCypher = androidCypher;
	}

	@Override
	public void saveKey(byte[] bytes) throws CryptoDeviceException {
		try {
			// Storage is gated on API level 23. Below that, saveKey only logs an error and returns
			// normally, so the caller gets no exception.
			if (Build.VERSION.SDK_INT >= 23) {
				String keyType = "SP";
				String parentKeyStr = LocalePreferences.get(context, EncryptionUtils.getParentKey(keyType));
				// The parent key is unwrapped from its stored string so that saveEncryptedKey can
				// wrap the new bytes with it.
				byte[] parentKey = androidCypher.getDecryptedKey(context, parentKeyStr);
				EncryptionUtils.saveEncryptedKey(context, bytes, parentKey, keyType, random, androidCypher);
			} else {
				//Fixme: versions below Android M are not supported
				Logger.instance().e(TAG, "Cannot save key directly. Android version is lower than M");
			}
		} catch (SdkException e) {
			// Only SdkException is caught here; other exceptions propagate unchanged. The bridge
			// call runs before the failure is logged and rethrown as NOT_LOADED_MMAC.
			new NativeAriaBridge().configure(13, ((byte)0x80));
			Logger.instance().d(TAG, "saveKey fail: " + e.getMessage());
			throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
		}
	}

	@Override
	public byte[] getKeyKcv() throws CryptoDeviceException {
		//What is the kcv algorithm for this key?
		Logger.instance().e(TAG, "getKeyKcv is not implemented");
		return new byte[0];
	}


	@Override
	public String getKeyKcvStr() throws CryptoDeviceException {
		Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
		return null;
	}
}
