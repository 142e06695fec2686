/*
 * Loads an SMAC key block into the pin pad, reads its check value and computes MACs with it,
 * through one shared instance. saveKey passes the block to loadEncKey with 4 as its third
 * argument, and calcKCV and calcMAC both use that same value 4, so they rely on a successful
 * saveKey. Load and check-value failures raise NOT_LOADED_SMAC, and MAC failures raise
 * NOT_CALC_MAC. The String methods wrap the byte methods with the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator {

    //region FIELDS
    private static final Object     instanceLock    = new Object();
    private static SMACKeyOperationHandler ourInstance;
    private final UPinpad pinPad;
    //endregion

    //region GETTER-SETTERS
    public static SMACKeyOperationHandler getInstance(UPinpad pinpad) {
        // Only the first call's pinpad is kept; later calls return the same instance whatever they
        // pass.
        if (null == ourInstance) {
            synchronized (instanceLock) {
                if (null == ourInstance)
                    ourInstance = new SMACKeyOperationHandler(pinpad);
            }
        }
        return ourInstance;
    }
    //endregion

    //region CONSTRUCTORS
    private SMACKeyOperationHandler(UPinpad pinpad) {
        this.pinPad = pinpad;
    }
    //endregion

    //region KEY OPERATIONS
    @Override
    public void saveKey(byte[] keyBlock) throws CryptoDeviceException {

        try {
            boolean isLoaded = pinPad.loadEncKey(1,
                    3,
                    4,
                    keyBlock,
                    null);

            // A refused load and a remote failure raise the same error.
            if (!isLoaded)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);

        } catch (RemoteException remoteException) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }

    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            byte[] KCV = new byte[3];
            byte[] bKCV = pinPad.calcKCV(4);
            if (null != bKCV) {
                // Copies the three leading bytes; a shorter array from calcKCV makes arraycopy
                // throw IndexOutOfBoundsException, which escapes the RemoteException catch.
                System.arraycopy(bKCV, 0, KCV, 0, 3);
                return KCV;
            } else {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
            }
        } catch (RemoteException remoteException) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
    //endregion

    //region MAC OPERATIONS
    @Override
    public byte[] calcMAC(byte[] data) throws CryptoDeviceException {
        try {
            // The arguments after 4 are fixed at 0, 0 and null, so every MAC uses the same
            // settings and only the data varies.
            byte[] mac = pinPad.calcMAC(4,
                    0,
                    0,
                    null, data);

            if (null != mac)
                return mac;

            // The catch-all below catches this throw and replaces it with a new exception carrying
            // the same error. Any other exception from calcMAC, unchecked ones included, ends the
            // same way.
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        } catch (Exception exception) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        return bytesToString(calcMAC(data));
    }
    //endregion

}
