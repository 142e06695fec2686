/*
 * Builds the pinpad key manager from the per-key handler singletons, defines the slot numbers
 * those handlers address on the device, and exposes the device's format command.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

public class KeyManager extends AbstractKeyManager {
	private static final String TAG = "KeyManager";

	/**
	 * Pinpad slot numbers 0 to 6, package-private so the handlers here can address their keys;
	 * slot 2 is used by both the MMAC and DK handlers.
	 */
	static final int KLK_KEY_IDX = 0;
	static final int MPIN_KEY_IDX = 1;
	static final int MMAC_KEY_IDX = 2;
	static final int SYMMETRIC_KEY_IDX = 3;
	static final int TEMP_KEY_IDX = 4;
	static final int LOG_KEY_IDX = 5;
	static final int DUKPT_KEY_IDX = 6;

	private static KeyManager ourInstance;
	private static final Object instanceLock = new Object();

	private final PinpadController pinPad;

	public static KeyManager getInstance(PinpadController pinPad) {
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new KeyManager(pinPad);
				}
			}
		}

		return ourInstance;
	}

	private KeyManager(PinpadController pinPad) {
		// Each handler's getInstance returns one shared object, so the MMAC handler fills three
		// argument positions and the symmetric handler two, while one position is null.
		super(
				TempKeyOperationHandler.getInstance(pinPad),
				KLKKeyOperationHandler.getInstance(pinPad),
				MMACKeyOperationHandler.getInstance(pinPad),
				MPINKeyOperationHandler.getInstance(pinPad),
				SMACKeyOperationHandler.getInstance(pinPad),
				DKKeyOperationHandler.getInstance(pinPad),
				SPINKeyOperationHandler.getInstance(pinPad),
				SymmetricKeyOperationHandler.getInstance(pinPad),
				LogKeyOperationHandler.getInstance(pinPad),
				SymmetricKeyOperationHandler.getInstance(pinPad),
				null,
				MMACKeyOperationHandler.getInstance(pinPad),
				MMACKeyOperationHandler.getInstance(pinPad));
		this.pinPad = pinPad;
	}

	/**
	 * Calls "Format" command of the pinpad
	 */
	@Override
	public boolean format() {
		// pinPad is final, so it is null only if the first getInstance call passed null.
		if(pinPad == null){
			return false;
		}
		return pinPad.format();
	}
}
