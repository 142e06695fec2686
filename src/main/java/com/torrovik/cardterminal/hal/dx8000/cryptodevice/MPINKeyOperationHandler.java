/*
 * Loads an MPIN key block into the pin pad and reads back a three-byte check value for it, through
 * one shared instance. getInstance creates the handler on its first call around the supplied
 * UPinpad. saveKey passes the block to loadEncKey, and getKeyKcv asks calcKCV for the value 2,
 * which is also the third argument saveKey gives loadEncKey. A refused load, a missing check value
 * and a remote failure all surface as CryptoDeviceException with NOT_LOADED_MPIN.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

public class MPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    //region FIELDS
    private static final Object     instanceLock    = new Object();
    private static MPINKeyOperationHandler ourInstance;
    private final UPinpad pinPad;
    //endregion

    //region GETTER-SETTERS
    public static MPINKeyOperationHandler getInstance(UPinpad upinpad) {
        // Double-checked creation keeps only the upinpad from the first call; later calls return
        // that instance and ignore their argument.
        if (null == ourInstance) {
            synchronized (instanceLock) {
                if (null == ourInstance)
                    ourInstance = new MPINKeyOperationHandler(upinpad);
            }
        }
        return ourInstance;
    }
    //endregion

    //region CONSTRUCTORS
    private MPINKeyOperationHandler(UPinpad upinpad) {
        pinPad = upinpad;
    }
    //endregion

    @Override
    public void saveKey(byte[] keyBlock) throws CryptoDeviceException {
        try {

            boolean isLoaded = pinPad.loadEncKey(0,
                    1,
                    2, keyBlock, null);

            // A false result from the pin pad raises the same error as a RemoteException, so
            // callers cannot tell the two apart.
            if (!isLoaded)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);

        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }

    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            byte[] KCV = new byte[3];
            byte[] bKCV = pinPad.calcKCV(2);
            if (null != bKCV) {
                // Keeps the first three bytes of what calcKCV returns; an array shorter than three
                // makes arraycopy throw IndexOutOfBoundsException, which the RemoteException catch
                // does not cover.
                System.arraycopy(bKCV, 0, KCV, 0, 3);
                return KCV;
            } else {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
            }
        } catch (RemoteException remoteException) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MPIN);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Calls getKeyKcv, so it fails the same way, then renders the bytes with the inherited
        // bytesToString.
        return bytesToString(getKeyKcv());
    }

}
