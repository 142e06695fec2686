package com.torrovik.cardterminal.hal.tap2phone;

import java.lang.reflect.Field;

/**
 * The tap2phone key handlers keep the first context they are given for the life of the process, and
 * each test has an application of its own: a test that starts the terminal forgets them first.
 */
final class Tap2PhoneKeyHandlers {

    private static final String[] SINGLETONS = {"KeyManager", "KLKKeyOperationHandler", "MMACKeyOperationHandler",
            "MPINKeyOperationHandler", "SPINKeyOperationHandler", "AbstractSMACKeyOperationHandler",
            "DKKeyOperationHandler", "TempKeyOperationHandler", "SymmetricKeyOperationHandler",
            "AndroidCypher3DES", "AndroidCypherAES"};

    private Tap2PhoneKeyHandlers() {
    }

    static void forget() throws ReflectiveOperationException {
        for (String name : SINGLETONS) {
            Field field = Class.forName("com.torrovik.cardterminal.hal.tap2phone.cryptodevice." + name)
                    .getDeclaredField("ourInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
