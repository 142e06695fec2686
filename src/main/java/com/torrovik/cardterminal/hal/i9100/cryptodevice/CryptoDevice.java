/*
 * Assembles the i9100 crypto device over PinPadProviderImpl.getInstance(), passing
 * AbstractCryptoDevice the KeyManager singleton, an OnlinePinEntryHandler built on that pinpad and
 * the same key manager, and null.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

public class CryptoDevice extends AbstractCryptoDevice {

    public CryptoDevice() {
        super(KeyManager.getInstance(PinPadProviderImpl.getInstance()),
                new OnlinePinEntryHandler(PinPadProviderImpl.getInstance(),
                        KeyManager.getInstance(PinPadProviderImpl.getInstance()),
                        new PinPadViewConfigurator()),
                null);
    }
}
