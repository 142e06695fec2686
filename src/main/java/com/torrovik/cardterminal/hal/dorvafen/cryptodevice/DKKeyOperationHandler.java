/*
 * Loads a key into the pin pad through the service and exists once per process as a lazily built
 * singleton. saveKey hands the raw key bytes and their length to the pin pad service and turns a
 * remote failure into a CryptoDeviceException carrying NOT_LOADED_DK.
 */
package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.PinPad;

public class DKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = DKKeyOperationHandler.class.getSimpleName();

    //1st part of Singleton class
    private static DKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    //2nd part of Singleton class
    public static DKKeyOperationHandler getInstance(PinPad pinPad){
        // Only the first call creates the instance, so its pinPad is kept and the argument of
        // every later call is ignored; the second null check inside the lock stops two racing
        // first calls from each building an instance.
        if(ourInstance == null){
            synchronized (instanceLock){
                if(ourInstance == null){
                    ourInstance = new DKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private final PinPad pinPad;

    private DKKeyOperationHandler(PinPad pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        //Load and save DK
        try {
            // key.length is read as an argument before the remote call, so a null key fails with
            // NullPointerException instead of CryptoDeviceException.
            pinPad.computeMac(3, 2, key, key.length);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_DK);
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
