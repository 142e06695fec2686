/*
 * Assembles the crypto device from the shared KeyManager, an OnlinePinEntryHandler built on it,
 * and the DUKPTOperator. Both DUKPTOperator.getInstance calls yield the one singleton, so PIN
 * entry and the base class share it.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.common.DataStore;
import com.basewin.services.PinpadBinder;

public class CryptoDevice extends AbstractCryptoDevice {

    public CryptoDevice(PinpadBinder pinPad, DataStore dataStore, Context context) {
        super(KeyManager.getInstance(pinPad),
                new OnlinePinEntryHandler(pinPad, KeyManager.getInstance(pinPad), DUKPTOperator.getInstance(pinPad, dataStore, context)),
                DUKPTOperator.getInstance(pinPad, dataStore, context));
    }

}
