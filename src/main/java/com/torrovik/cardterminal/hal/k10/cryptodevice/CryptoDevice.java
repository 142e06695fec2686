/*
 * Builds the crypto device for this pin pad from the shared KeyManager singleton and a new
 * OnlinePinEntryHandler that uses that same manager, with null for the base class's third part.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.pos.sdk.pinpad.KeyManagerImpl;

public class CryptoDevice extends AbstractCryptoDevice {

    public CryptoDevice(KeyManagerImpl pinPad) {
        super(KeyManager.getInstance(pinPad), new OnlinePinEntryHandler(pinPad,
                        KeyManager.getInstance(pinPad)), null);
    }

}
