/*
 * Singleton that loads the PIN work key into the SDK pin pad through loadWorkKey with arguments 2,
 * 3 and 7. The 7 is the same value OnlinePinEntryHandler passes as PINKeyNo when it starts online
 * PIN entry. Every load failure surfaces as a CryptoDeviceException carrying NOT_LOADED_SPIN.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "SPINKeyOperationHandler";

    private static SPINKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinPadProviderImpl pinPad;

    /**
     * The pinPad given on the first call is kept for the life of the process; arguments from later
     * calls are ignored.
     */
    public static SPINKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SPINKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private SPINKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        boolean is_loadEncKey;
        try {
            // An SDK exception and a false return both end in the same NOT_LOADED_SPIN error; only
            // the log tells them apart.
            is_loadEncKey = pinPad.loadWorkKey(2, 3, 7, key, null);
        }
        catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
        }
        if (!is_loadEncKey) {
            Logger.instance().e(TAG, String.format("Failed load spinKey=%b", is_loadEncKey));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        return null;
    }
}
