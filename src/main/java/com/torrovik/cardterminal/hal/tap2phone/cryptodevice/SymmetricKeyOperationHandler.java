/*
 * Encrypts and decrypts with a symmetric key kept in LocalePreferences under "SY" plus an optional
 * index. encrypt and decrypt pick one of three paths: a streaming path that pulls chunks from a
 * DataCallback, a one-shot path through EncryptionUtils, or a cached decrypt path. The cached path
 * keeps the unwrapped key and a cipher in fields for 500 ms, then a Timer overwrites and clears
 * them. The cache fields are guarded by the instance monitor, which doCryptCached and the timer
 * task share. Every key lookup also runs HashSumPreferences.check and writes an integrity token
 * when the check fails.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneSymmetricKeyOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.exception.SdkException;
import com.sdk.common.services.aria.NativeAriaBridge;
import com.sdk.common.utils.database.preferences.LocalePreferences;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.util.codec.ByteUtils2;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements Tap2PhoneSymmetricKeyOperationHandler {

	private static final String TAG = "SymmetricKeyOperationHandler";

	private static SymmetricKeyOperationHandler ourInstance;
	private static final Object instanceLock = new Object();

	private final Context context;
	private final Random random;
	private final AndroidCypher androidCypher;

	/**
	 * Unwrapped key bytes used by the cached path, or null when nothing is cached. The bytes are
	 * overwritten with random data before the field is dropped.
	 */
	private byte[] tempKey = null;
	/**
	 * Stored key string that tempKey was unwrapped from, compared on each cached call to detect a
	 * key change.
	 */
	private String tempKeySource = null;
	/**
	 * Decrypt cipher built from tempKey and reused by cached calls until it is wiped.
	 */
	private BufferedBlockCipher bufferedBlockCipher;
	/**
	 * Holds at most one pending wipe; it is replaced each time the cache is refilled.
	 */
	private Timer timer;

	public static SymmetricKeyOperationHandler getInstance(Context context, Random random, AndroidCypher androidCypher) {
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new SymmetricKeyOperationHandler(context, random, androidCypher);
				}
			}
		}

		return ourInstance;
	}

	private SymmetricKeyOperationHandler(Context context, Random random, AndroidCypher androidCypher) {
		this.context = context;
		this.random = random;
		this.androidCypher = androidCypher;
	}

	/**
	 * Non-cached encryption returns the ciphertext bytes (EncryptionUtils.encrypt gives them as hex).
	 * Decryption returns the bytes produced by EncryptionUtils.decrypt.
	 */
	private byte[] cryptByData(final byte[] data, Integer index, final boolean cashed, final boolean useBuffer,
                               final EncryptionUtils.Mode mode) throws CryptoDeviceException {
		switch (mode){
			case ENCRYPT:
				// The cached path receives the stored key string rather than unwrapped bytes,
				// because doCryptCached unwraps and caches it itself.
				if (cashed) {
					return doCryptCached(data, getSymmetricKey(index), mode);
				} else {
					String key = getSymmetricKey(index);
					byte[] decryptedKey = androidCypher.getDecryptedKey(context, key);
					String encryptedData = EncryptionUtils.encrypt(data, decryptedKey, key, random, androidCypher, useBuffer);
					return ByteUtils2.fromHex(encryptedData);
				}
			case DECRYPT:
				if (cashed) {
					return doCryptCached(data, getSymmetricKey(index), mode);
				} else {
					return EncryptionUtils.decrypt(data,
							androidCypher.getDecryptedKey(context, getSymmetricKey(index)), random, androidCypher, useBuffer);
				}
		}
		// Reached only for a Mode constant not handled by the cases above.
		throw new CryptoDeviceException(CryptoDeviceErrors.CRYPT_MODE_IS_NOT_VALID);
	}

	private byte[] cryptByCallback(BaseKeystoreEncrypter.DataCallback dataCallback, Integer index, final boolean cashed,
                                   final EncryptionUtils.Mode mode) throws CryptoDeviceException {
		// Non-cached results are delivered through dataCallback.preparedData, so this method
		// returns null on both paths.
		if (cashed) {
			//Fixme: Cashed by callback is not implemented
			Logger.instance().e(TAG, "Cashed crypt by callback is not supported");
		} else {
			doCryptByCallback(dataCallback, getSymmetricKey(index), mode);
		}

		return null;
	}

	private void doCryptByCallback(BaseKeystoreEncrypter.DataCallback dataCallback, String key,
                                   EncryptionUtils.Mode mode) throws CryptoDeviceException {
		// Starting with an empty array lets the finally block run safely even when unwrapping
		// throws before a key exists.
		byte[] decryptedKey = new byte[0];
		try {
			decryptedKey = androidCypher.getDecryptedKey(context, key);
			boolean forEncryption = (mode == EncryptionUtils.Mode.ENCRYPT);
			// One cipher is initialised once and fed every chunk of the stream, in the direction
			// given by mode.
			PaddedBufferedBlockCipher bufferedBlockCipher = createTempCipher(forEncryption, decryptedKey);

			// The loop ends when the callback reports cancellation or supplies null data.
			while (!dataCallback.cancelled()) {
				byte[] data = dataCallback.dataForPrepare();
				if (data == null)
					break;

				byte[] result = EncryptionUtils.cipherData(bufferedBlockCipher, data);
				dataCallback.preparedData(result);
			}
		} catch (Exception e) {
			new NativeAriaBridge().configure(13, ((byte)0x80));
			Logger.instance().e(TAG, "doCrypt fail: " + e.getMessage());
			throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
		} finally {
			// The unwrapped key bytes are overwritten with random data on success and on failure
			// alike.
			random.nextBytes(decryptedKey);
		}
	}

	/**
	 * The method is synchronized on the same monitor as the wipe task, so a wipe cannot clear the
	 * key halfway through a call.
	 */
	private synchronized byte[] doCryptCached(byte[] plainData, String symmetricKey, EncryptionUtils.Mode mode) {

		byte[] encryptedData;
		if (mode == EncryptionUtils.Mode.ENCRYPT) {
			//Fixme: Cashed encrypt is not implemented
			Logger.instance().e(TAG, "Cashed symmetric encrypt is not implemented");
			return null;
		} else {
			try {
				// This drops the cache when it came from a different stored string, and the
				// comparison is null-safe. Example: after caching from "A", a call with "B" wipes
				// tempKey and the cipher, then unwraps "B".
				if (tempKey != null && (tempKeySource == null ? symmetricKey != null : !tempKeySource.equals(symmetricKey))) {
					random.nextBytes(tempKey);
					tempKey = null;
					bufferedBlockCipher = null;
				}
				// On a cache miss the key is unwrapped and its source recorded. Any earlier timer
				// is cancelled so that only the newest fill schedules a wipe.
				if (tempKey == null) {
					tempKey = androidCypher.getDecryptedKey(context, symmetricKey);
					tempKeySource = symmetricKey;
					if (timer != null)
						timer.cancel();
					timer = new Timer();
					// Wipe the cached key and cipher shortly after use
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							synchronized (SymmetricKeyOperationHandler.this) {
								if (tempKey != null)
									random.nextBytes(tempKey);
								tempKey = null;
								if (bufferedBlockCipher != null)
									bufferedBlockCipher.reset();
								bufferedBlockCipher = null;
								// Ends the timer's thread after its single run.
								timer.cancel();
							}
						}
					}, 500L);
				}
				// The cipher is rebuilt lazily, because a wipe or a key change leaves it null.
				if (bufferedBlockCipher == null)
					bufferedBlockCipher = getCipher();

				encryptedData = EncryptionUtils.cipherData(bufferedBlockCipher, plainData);
			} catch (final Exception e) {
				// Failures escape as an unchecked RuntimeException, not as CryptoDeviceException.
				throw new RuntimeException("Problem with encryption occurred" + e.toString());
			}
		}
		return encryptedData;
	}

	/**
	 * A null index gives the name "SY" and index 3 gives "SY3". The stored string is returned even
	 * when the integrity check fails; only the token is written.
	 */
	private String getSymmetricKey(Integer index) {
		String resultIndex = getResultIndex(index);
		String masterHSM = LocalePreferences.get(context, "SY" + resultIndex);
		if (!HashSumPreferences.check(context)) {
			//Writing token
			EncryptionUtils.writeIntegrityCheckBitToken();
		}

		return masterHSM;
	}

	/**
	 * Builds a padded cipher over androidCypher.cryptEngine, set to encrypt or decrypt by the
	 * flag.
	 */
	private PaddedBufferedBlockCipher createTempCipher(boolean forEncryption, byte[] decrypt) {
		PaddedBufferedBlockCipher bufferedBlockCipher = new PaddedBufferedBlockCipher(androidCypher.cryptEngine());
		bufferedBlockCipher.init(forEncryption, new KeyParameter(decrypt));
		return bufferedBlockCipher;
	}

	/**
	 * Always builds a decrypt cipher keyed by tempKey, so tempKey must be set first.
	 */
	private PaddedBufferedBlockCipher getCipher() {
		PaddedBufferedBlockCipher bufferedBlockCipher = new PaddedBufferedBlockCipher(androidCypher.cryptEngine());
		bufferedBlockCipher.init(false, new KeyParameter(tempKey));
		return bufferedBlockCipher;
	}

	/**
	 * A null index becomes an empty suffix, and any other index becomes its decimal text.
	 */
	private String getResultIndex(Integer index) {
		String resultIndex = "";
		if (index != null)
			resultIndex = String.valueOf(index);

		return resultIndex;
	}

	@Override
	public void saveKey(byte[] bytes, Integer index) throws CryptoDeviceException {
		try {
			String resultIndex = getResultIndex(index);
			if (Build.VERSION.SDK_INT >= 23) {
				// The key is saved under the same name that getSymmetricKey reads, so the index
				// must match between save and use.
				EncryptionUtils.saveKeyDirectly(context, bytes, "SY" + resultIndex);
			} else {
				//Fixme: versions below Android M are not supported
				Logger.instance().e(TAG, "Cannot save key directly. Android version is lower than M");
			}
		} catch (SdkException e) {
			// An SdkException becomes NOT_LOADED_SYMMETRIC_KEY once the bridge call and log have
			// run.
			new NativeAriaBridge().configure(13, ((byte)0x80));
			Logger.instance().e(TAG, "saveKey fail: " + e.getMessage());
			throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
		}
	}

	@Override
	public byte[] encrypt(final byte[] data, Integer index, BaseKeystoreEncrypter.DataCallback dataCallback, final boolean cashed,
                          final boolean useBuffer) throws CryptoDeviceException {
		// A non-null callback takes precedence. In that case data and useBuffer are ignored, and
		// the callback path returns null.
		return (dataCallback != null) ?
				cryptByCallback(dataCallback, index, cashed, EncryptionUtils.Mode.ENCRYPT) :
				cryptByData(data, index, cashed, useBuffer, EncryptionUtils.Mode.ENCRYPT);
	}

	@Override
	public byte[] decrypt(final byte[] data, Integer index, BaseKeystoreEncrypter.DataCallback dataCallback, final boolean cashed,
                          final boolean useBuffer) throws CryptoDeviceException {
		return (dataCallback != null) ?
			cryptByCallback(dataCallback, index, cashed, EncryptionUtils.Mode.DECRYPT) :
			cryptByData(data, index, cashed, useBuffer, EncryptionUtils.Mode.DECRYPT);
	}

}
