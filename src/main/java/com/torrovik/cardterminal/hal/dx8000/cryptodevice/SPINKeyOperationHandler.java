/*
 * Loads an SPIN key block into the pin pad through one shared instance. saveKey passes the block
 * to loadEncKey after the values 2, 2 and 5. The value 5 is also the key id that
 * OnlinePinEntryHandler uses for touch-screen PIN entry. A refused load and a remote failure both
 * raise NOT_LOADED_SPIN.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG                      = "SPINKeyOperationHandler";
    private static final Object instanceLock = new Object();
    private static SPINKeyOperationHandler ourInstance;
    private final UPinpad pinPad;

    public static SPINKeyOperationHandler getInstance(UPinpad pinpad) {
        // Double-checked creation ignores the pinpad passed on later calls once an instance
        // exists.
        if (null == ourInstance) {
            synchronized (instanceLock) {
                if (null == ourInstance)
                    ourInstance = new SPINKeyOperationHandler(pinpad);
            }
        }
        return ourInstance;
    }

    private SPINKeyOperationHandler(UPinpad pinpad) {
        this.pinPad = pinpad;
    }

    @Override
    public void saveKey(byte[] keyBlock) throws CryptoDeviceException {
        try {
            boolean isLoaded = pinPad.loadEncKey(2,
                    2,
                    5, keyBlock, null);

            // A false result from loadEncKey raises an exception, so a refused load does not pass
            // silently.
            if (!isLoaded)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);

        } catch (RemoteException e) {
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
