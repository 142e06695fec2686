/*
 * Binds the pinpad's numbered key slots to their operation handlers and hands them to
 * AbstractKeyManager. The constants 1 to 9 are the slot indices that the handlers and
 * EncryptionUtils pass to the pinpad, so changing one moves a key to a different slot.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

public class KeyManager extends AbstractKeyManager {

    private static final String TAG = KeyManager.class.getSimpleName();

    static final int KLK_KEY = 1;
    static final int MMAC_KEY = 2;
    static final int MPIN_KEY = 3;
    static final int SMAC_KEY = 4;
    static final int LOG_KEY = 5;
    static final int DK_KEY = 6;
    static final int SPIN_KEY = 7;
    static final int TEMP_KEY = 8;
    static final int SYM_KEY = 9;

    private static KeyManager ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * The first call fixes the pinpad for this manager. Through the constructor it also fixes the
     * pinpad for the DK, KLK, MMAC and MPIN handler singletons it creates. Arguments to later
     * calls are ignored.
     */
    public static KeyManager getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KeyManager(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private KeyManager(PinPadProviderImpl pinPad) {
        // DKKeyOperationHandler.getInstance is called twice and returns the same object both
        // times, so the two DK positions share one handler.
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
                DKKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad));
    }

    @Override
    public boolean format() {
        Logger.instance().e(TAG, "format is not implemented");
        return true;
    }

}
