/*
 * Supplies AbstractKeyManager with the pin pad's key operation handlers and formats the pin pad's
 * key storage. One KeyManager exists per process; its constructor takes each handler from that
 * handler's own getInstance, so they all share the pinPad given on the first call. The handlers
 * address pin pad slots by the index constants declared here, such as MMAC_KEY and KLK_KEY.
 */
package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.PinPad;

public class KeyManager extends AbstractKeyManager {
    private static final String TAG = KeyManager.class.getSimpleName();

    //Keys indexes.
    static final int KLK_KEY = 1, MPIN_KEY = 2, MMAC_KEY = 3, SYMMETRIC_KEY = 4, TEMP_KEY = 5;

    //1st part of Singleton class
    private static KeyManager ourInstance;
    private static final Object instanceLock = new Object();

    private final PinPad pinPad;

    //2nd part of Singleton class
    public static KeyManager getInstance(PinPad pinPad){
        // Later calls return the first instance whatever pinPad they pass; the check is repeated
        // under the lock so that two racing first calls build only one.
        if(ourInstance == null){
            synchronized (instanceLock){
                if(ourInstance == null){
                    ourInstance = new KeyManager(pinPad);
                }
            }
        }

        return ourInstance;
    }

    private KeyManager(PinPad pinPad) {
        // Thirteen handler positions: the MMAC handler fills three, the symmetric handler two, and
        // two stay null, so one instance answers for several positions.
        super(
                TempKeyOperationHandler.getInstance(pinPad),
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
                MMACKeyOperationHandler.getInstance(pinPad)
        );

        this.pinPad = pinPad;
    }

    @Override
    public boolean format() {
        // Returns false without a pin pad or on a remote failure; otherwise returns the service's
        // own result.
        if(pinPad == null) return false;
        try {
            return pinPad.format();
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }
}
