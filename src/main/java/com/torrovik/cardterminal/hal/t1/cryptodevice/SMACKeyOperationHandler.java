/*
 * Stores one work key on the remote pin pad service and reads its check value back. saveKey and
 * getKeyKcv use the same leading slot arguments (5, 2). A single shared instance is created
 * lazily, and service RemoteExceptions become NOT_LOADED_SMAC.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final String TAG = "SMACKeyOperationHandler";

    /**
     * volatile, so double-checked locking publishes a fully built instance to other threads.
     */
    private static volatile SMACKeyOperationHandler instance;
    private static final Object instanceLock = new Object();
    private final AidlPinpad pinPad;

    private SMACKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Only the first call's pinPad is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static SMACKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SMACKeyOperationHandler(pinPad);
                }
            }
        }
        return instance;
    }

    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        try {
            pinPad.loadWorkKey(5, 2, 2, keyData, null);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            // Keeps the first 3 bytes of the check value; a null result yields three zero bytes
            // rather than an error.
            byte[] kcvData = pinPad.getKeyCheckValue(5, 2);
            byte[] data = new byte[3];
            if (kcvData != null){
                System.arraycopy(kcvData,0,data,0,3);
            }
            return data;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Formats the 3-byte check value with the inherited bytesToString.
        return bytesToString(getKeyKcv());
    }
}
