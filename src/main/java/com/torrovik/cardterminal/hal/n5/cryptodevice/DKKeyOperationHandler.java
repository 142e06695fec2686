/*
 * Stores a key handed over by the key manager into pinpad slot 2, the index
 * MMACKeyOperationHandler also uses, through the controller's verifyKey call with TDKEY usage. One
 * instance exists per process and keeps the controller it was first built with.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvovan.oaf.apiv3.device.pinpad.KeyUsage;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
	private static final String TAG = "DKKeyOperationHandler";

	private static DKKeyOperationHandler ourInstance;
	private static final Object instanceLock = new Object();
	private final PinpadController pinPad;

	/**
	 * Lazily creates the single instance under a lock; the pinPad argument is used only on the
	 * first call and ignored afterwards.
	 */
	public static DKKeyOperationHandler getInstance(PinpadController pinPad) {
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new DKKeyOperationHandler(pinPad);
				}
			}
		}

		return ourInstance;
	}

	private DKKeyOperationHandler(PinpadController pinPad) {
		this.pinPad = pinPad;
	}

	@Override
	public void saveKey(byte[] keyValue) throws CryptoDeviceException {
		// keyValue must be non-null, since its length is read here, and the whole array is passed.
		pinPad.verifyKey(KeyManager.MMAC_KEY_IDX, KeyUsage.TDKEY, keyValue, keyValue.length);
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
}
