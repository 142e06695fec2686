package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvovan.oaf.apiv3.device.pinpad.G_2;
import com.dorvovan.oaf.apiv3.device.pinpad.z_2;

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
	private static final String TAG = "DKKeyOperationHandler";

	private static DKKeyOperationHandler ourInstance;
	private static final Object instanceLock = new Object();
	private final z_2 pinPad;

	/**
	 * Only the first call's pinPad is kept. Once the instance exists, later arguments are ignored.
	 */
	public static DKKeyOperationHandler getInstance(z_2 pinPad) {
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new DKKeyOperationHandler(pinPad);
				}
			}
		}

		return ourInstance;
	}

	private DKKeyOperationHandler(z_2 pinPad) {
		this.pinPad = pinPad;
	}

	@Override
	public void saveKey(byte[] keyValue) throws CryptoDeviceException {
		// This writes through MMAC_KEY_IDX, the same index MMACKeyOperationHandler uses. A null
		// keyValue throws NullPointerException from keyValue.length.
		pinPad.b(KeyManager.MMAC_KEY_IDX, G_2.TDKEY, keyValue, keyValue.length);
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
