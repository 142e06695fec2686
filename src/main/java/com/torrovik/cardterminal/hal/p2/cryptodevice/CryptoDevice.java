/*
 * Builds the terminal's crypto device from the singleton KeyManager and an online PIN entry
 * handler that shares that same KeyManager. The third base-class argument is left null.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;

public class CryptoDevice extends AbstractCryptoDevice {
    
    public CryptoDevice(SecurityOptV2 securityOptV2, PinPadOptV2 pinPadOptV2) {
        super(KeyManager.getInstance(securityOptV2), new OnlinePinEntryHandler(pinPadOptV2, KeyManager.getInstance(securityOptV2)), null);
    }
}
