/*
 * Holds the slot numbers that all the handlers in this package share, and builds the key manager
 * that collects one singleton handler per key role over a single pin pad. It is itself a lazy
 * singleton, and CryptoDevice and OnlinePinEntryHandler both receive this same instance.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.torrovik.utils.logger.Logger;
import com.pos.sdk.pinpad.KeyManagerImpl;

public class KeyManager extends AbstractKeyManager {
    private static final String TAG = KeyManager.class.getSimpleName();
    private static KeyManager ourInstance = null;
    private static final Object instanceLock = new Object();
    /**
     * Package-private so that the handlers and the PIN settings address the same pin pad slots.
     * Changing a value here moves every user of that slot together.
     */
    static final int KLK_KEY_IDX = 0; //KLK holding index
    static final int MPIN_KEY_IDX = 1; //MPIN holding index
    static final int MMAC_KEY_IDX = 2; //MMAC holding index
    static final int SYMMETRIC_KEY_IDX = 3; //SYMMETRIC holding index
    static final int TEMP_KEY_IDX = 4; //TEMP holding index

    /**
     * Only the first call's pin pad reaches the handlers, because each handler's getInstance also
     * keeps only its first argument.
     */
    public static KeyManager getInstance(final KeyManagerImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) ourInstance = new KeyManager(pinPad);
            }
        }

        return ourInstance;
    }

    private KeyManager(final KeyManagerImpl pinPad) {
        // Passes 13 handler positions in the order the base class expects: MMAC fills three
        // positions, Symmetric fills two, and two positions are null. Reordering these arguments
        // changes which handler serves which role.
        super(TempKeyOperationHandler.getInstance(pinPad),
                KLKKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad),
                MPINKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad),
                DKKeyOperationHandler.getInstance(pinPad),
                SPINKeyOperationHandler.getInstance(pinPad),
                SymmetricKeyOperationHandler.getInstance(pinPad),
                null,
                SymmetricKeyOperationHandler.getInstance(pinPad),
                null,
                MMACKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad));
    }

    @Override
    public boolean format() {
        Logger.instance().e(TAG, "Method 'format' is not implemented");
        return true;
    }
}
