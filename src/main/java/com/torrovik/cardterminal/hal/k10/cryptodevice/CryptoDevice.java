package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.pos.sdk.pinpad.o_2;

public class CryptoDevice extends AbstractCryptoDevice {

    public CryptoDevice(o_2 pinPad) {
        super(KeyManager.getInstance(pinPad), new OnlinePinEntryHandler(pinPad,
                        KeyManager.getInstance(pinPad)), null);
    }

}
