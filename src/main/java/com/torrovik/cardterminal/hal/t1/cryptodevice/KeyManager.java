/*
 * Wires the key manager to the pinpad by passing the shared handler instances to
 * AbstractKeyManager, whose constructor decides what each position is used for. Because every
 * handler comes from getInstance, positions that repeat a handler share one object.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.torrovik.utils.logger.Logger;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class KeyManager extends AbstractKeyManager {
    private static final String TAG = "KeyManager";

    static final int KLK_KEY_IDX = 0;
    static final int MPIN_KEY_IDX = 1;
    static final int MMAC_KEY_IDX = 2;
    static final int SYMMETRIC_KEY_IDX = 3;
    static final int TEMP_KEY_IDX = 4;
    static final int LOG_KEY_IDX = 5;
    static final int DUKPT_KEY_IDX = 6;

    private static KeyManager ourInstance;
    private static final Object instanceLock = new Object();
    /**
     * Double-checked lazy creation. Only the pinpad from the first call is kept, and later
     * arguments are ignored.
     */
    public static KeyManager getInstance(AidlPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KeyManager(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private KeyManager(AidlPinpad pinPad) {
        // Thirteen arguments in positional order. The MMAC handler fills three positions and the
        // symmetric handler fills two. Two positions receive null, so AbstractKeyManager gets no
        // handler there.
        super(TempKeyOperationHandler.getInstance(pinPad), KLKKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad), MPINKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad), DKKeyOperationHandler.getInstance(pinPad),
                SPINKeyOperationHandler.getInstance(pinPad), SymmetricKeyOperationHandler.getInstance(pinPad),
                null, SymmetricKeyOperationHandler.getInstance(pinPad),
                null, MMACKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad));
    }

    @Override
    public boolean format() {
        Logger.instance().e(TAG, "format is not implemented");
        return true;
    }
}
