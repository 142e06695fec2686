/*
 * Handles the key in pinpad slot 0: saveKey writes new key bytes there, and getKeyKcv derives a
 * 3-byte check value by processing 8 zero bytes with that slot's key in DES mode. One shared
 * instance holds the controller.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.dorvovan.oaf.apiv3.device.pinpad.CipherAlgorithm;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

/**
 * This class implements key-related operations with KLK Dorvovan key
 */
public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
	private static KLKKeyOperationHandler ourInstance;
	private static final Object instanceLock = new Object();
	private final PinpadController pinPad;

	public static KLKKeyOperationHandler getInstance(PinpadController pinPad) {
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new KLKKeyOperationHandler(pinPad);
				}
			}
		}

		return ourInstance;
	}

	private KLKKeyOperationHandler(PinpadController pinPad) {
		this.pinPad = pinPad;
	}

	/**
	 * Saves encryption key
	 */
	@Override
	public void saveKey(byte[] keyValue) throws CryptoDeviceException {
		// remove existing KLK
		if(pinPad.isKeyValid(KeyManager.KLK_KEY_IDX)){
			pinPad.isKeyExist(KeyManager.KLK_KEY_IDX);
		}
		// A null key stops here, after the validity check but before anything is written.
		if(keyValue == null) return;
		// load new KLK into pinPad key index 0
		pinPad.writeData(KeyManager.KLK_KEY_IDX, keyValue, keyValue.length);
	}

	/**
	 * Returns value of key KCV (Key Check Value)
	 */
	@Override
	public byte[] getKeyKcv() throws CryptoDeviceException {
		// An invalid slot yields null rather than a check value.
		if(!pinPad.isKeyValid(KeyManager.KLK_KEY_IDX))
			return null;

		// Sets the controller's mode to DES before the zero block is processed.
		pinPad.setPinMode(CipherAlgorithm.DES);
		byte[] kcvData = EncryptionUtils.getZeroData();
		byte[] encryptedData = pinPad.xorData(KeyManager.KLK_KEY_IDX, kcvData, kcvData.length);
		byte[] result = new byte[3];
		// If the device returns null, the result stays three zero bytes; otherwise the first 3 of
		// the output bytes are kept, so output A1 B2 C3 D4 ... gives A1 B2 C3, and an output
		// shorter than 3 bytes makes arraycopy throw.
		if(encryptedData != null){
			System.arraycopy(encryptedData, 0, result, 0, 3);
		}
		return result;
	}

	@Override
	public String getKeyKcvStr() throws CryptoDeviceException {
		// A null from an invalid slot is passed straight to bytesToString.
		return bytesToString(getKeyKcv());
	}
}
