/*
 * Builds the terminal's crypto device from one pinpad service. It hands the abstract base the
 * shared key manager, a newly created online PIN entry handler and the shared DUKPT operator.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.common.DataStore;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class CryptoDevice extends AbstractCryptoDevice {
    public CryptoDevice(AidlPinpad pinPad, DataStore preferencesHelper, Context context) {
        super(KeyManager.getInstance(pinPad),
                new OnlinePinEntryHandler(pinPad, KeyManager.getInstance(pinPad)),
                DUKPTOperator.getInstance(pinPad, preferencesHelper, context));
    }
}
