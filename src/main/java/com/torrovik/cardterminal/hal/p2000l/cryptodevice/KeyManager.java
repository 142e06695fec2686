/*
 * Builds the pinpad key manager by handing the per-key-type operation handlers to
 * AbstractKeyManager, and adds pinpad formatting. It also holds the area numbers and key-type
 * codes that EncryptionUtils, KLKKeyOperationHandler and DUKPTOperator pass to the SDK. Like the
 * handlers, it is a lazy singleton tied to the first pinpad given.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.torrovik.utils.logger.Logger;
import com.basewin.services.PinpadBinder;

public class KeyManager extends AbstractKeyManager {
    private static final String TAG = KeyManager.class.getSimpleName();

    /**
     * Each _S code equals the matching _A code plus 0x20.
     */
    static final int ISO_9564_FORMAT_0_KSN_A = 0x00;
    static final int ISO_9564_FORMAT_1_KSN_A = 0x01;
    static final int ISO_9564_FORMAT_2_KSN_A = 0x02;
    static final int ISO_HK_EPS_KSN_A = 0x03;
    static final int ISO_9564_FORMAT_0_KSN_S = 0x20;
    static final int ISO_9564_FORMAT_1_KSN_S = 0x21;
    static final int ISO_9564_FORMAT_2_KSN_S = 0x22;
    static final int ISO_HK_EPS_KSN_S = 0x23;

    /**
     * Key group DUKPTOperator uses when loading the TIK.
     */
    static final int DUKPT_GROUP = 1;
    /**
     * MAIN_AREA and LOG_AREA are where the KLK is written, and MAIN_AREA is where KCV calculation
     * reads from.
     */
    static final int MAIN_AREA = 2;
    static final int TEMP_AREA = 3;
    static final int LOG_AREA = 4;
    /**
     * Key-type codes that select the branch in EncryptionUtils.calcKCV; the MMAC and MPIN values
     * are also passed to the SDK as the key type.
     */
    static final int KLK_KEY = 1;
    static final int MMAC_KEY = 2;
    static final int MPIN_KEY = 3;
    static final int SMAC_KEY = 4;
    static final int LOG_KEY = 5;

    private final PinpadBinder pinPad;

    private static KeyManager ourInstance;
    private static final Object instanceLock = new Object();

    public static KeyManager getInstance(PinpadBinder pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KeyManager(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private KeyManager(PinpadBinder pinPad) {
        // Arguments are positional, so their order decides which role each handler fills. Every
        // handler is a singleton, so repeated entries such as MMACKeyOperationHandler share one
        // object.
        super(
                TempKeyOperationHandler.getInstance(pinPad),
                KLKKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad),
                MPINKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad),
                DKKeyOperationHandler.getInstance(pinPad),
                SPINKeyOperationHandler.getInstance(pinPad),
                SymmetricKeyOperationHandler.getInstance(pinPad),
                LogKeyOperationHandler.getInstance(pinPad),
                SymmetricKeyOperationHandler.getInstance(pinPad),
                LogKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad)
        );
        this.pinPad = pinPad;
    }

    @Override
    public boolean format() {
        // A missing pinpad or any SDK exception is reported as false rather than thrown.
        if (pinPad == null) {
            return false;
        }
        try {
            return pinPad.format();
        } catch (Exception e) {
            Logger.instance().e(TAG, "Failed format pinpad. " + Log.getStackTraceString(e));
            return false;
        }
    }

}
