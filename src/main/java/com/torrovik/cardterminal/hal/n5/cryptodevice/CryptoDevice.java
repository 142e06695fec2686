/*
 * Wires the pinpad-backed key manager, online PIN entry handler and DUKPT operator into the shared
 * crypto device base.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.common.DataStore;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

public class CryptoDevice extends AbstractCryptoDevice {

	public CryptoDevice(PinpadController pinPad, DataStore preferences, Context context) {
		// Repeated getInstance calls return the same singletons, so the PIN entry handler and the
		// base share one key manager and one DUKPT operator.
		super(KeyManager.getInstance(pinPad),
                new OnlinePinEntryHandler(pinPad, KeyManager.getInstance(pinPad), DUKPTOperator.getInstance(pinPad, preferences, context)),
                DUKPTOperator.getInstance(pinPad,preferences,context));
	}
	
}
