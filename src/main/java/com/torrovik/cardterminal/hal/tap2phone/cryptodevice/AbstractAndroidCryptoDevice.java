/*
 * Base for the Android tap-to-phone crypto devices. It passes a key manager and an online PIN
 * entry handler to AbstractCryptoDevice, with null as the third argument. It also keeps one
 * SecureRandom that subclasses hand to their helpers.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.BaseTap2PhoneCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;

import java.security.SecureRandom;
import java.util.Random;

public abstract class AbstractAndroidCryptoDevice extends AbstractCryptoDevice implements BaseTap2PhoneCryptoDevice {
    static final Random random = new SecureRandom();

    public AbstractAndroidCryptoDevice(
        BaseKeyManager baseKeyManager,
        BaseOnlinePinEntryHandler baseOnlinePinEntryHandler
    ) {
        super(baseKeyManager, baseOnlinePinEntryHandler, null);
    }
}
