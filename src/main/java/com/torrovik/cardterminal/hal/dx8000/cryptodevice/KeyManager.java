package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

/**
 * Pin pad slots: 0 first-level key, 1 KLK, 2 PIN master, 3 MAC master, 4 session MAC, 5 session
 * PIN, 6 DK, 7 and 8 symmetric key, 9 temp key. There is no log key.
 */
public class KeyManager extends AbstractKeyManager {
    private static final String TAG = "KeyManager";
    private static final Object instanceLock = new Object();
    private static KeyManager ourInstance;

    static final int KLK_KEY_IDX = 1;
    static final int MMAC_KEY_IDX = 3;
    static final int DK_KEY_IDX = 6;

    public static KeyManager getInstance(UPinpad pinPad, PinpadLimited pinPadLimited) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KeyManager(pinPad, pinPadLimited);
                }
            }
        }
        return ourInstance;
    }

    private KeyManager(UPinpad pinPad, PinpadLimited pinPadLimited) {
        super(
                TempKeyOperationHandler.getInstance(pinPad, pinPadLimited),
                KLKKeyOperationHandler.getInstance(pinPad, pinPadLimited),
                MMACKeyOperationHandler.getInstance(pinPad),
                MPINKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad),
                DKKeyOperationHandler.getInstance(pinPad),
                SPINKeyOperationHandler.getInstance(pinPad),
                SymmetricKeyOperationHandler.getInstance(pinPad, pinPadLimited),
                null,
                SymmetricKeyOperationHandler.getInstance(pinPad, pinPadLimited),
                null,
                DKKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad)
        );
    }

    @Override
    public boolean format() {
        Logger.instance().e(TAG, "format is not implemented");
        return true;
    }
}
