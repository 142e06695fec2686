/*
 * Loads and inspects the temporary key at KeyManager.TEMP_KEY_IDX on the pinpad through a lazily
 * created shared instance. saveKey loads the key with loadTmk. getKeyKcv reads TEK key info for
 * the same index and takes its first three bytes as the check value, and getKeyKcvStr formats
 * those through the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.KeyManagerImpl;

/**
 * Handler for TEMP KEY operations.
 */
public class TempKeyOperationHandler extends AbstractOperationHandler
        implements KeyStorageAccessor {

    private final KeyManagerImpl pinPad;
    private static TempKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Double-checked creation: only the first caller's pinPad is kept, and later arguments are
     * ignored.
     */
    public static TempKeyOperationHandler getInstance(KeyManagerImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new TempKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private TempKeyOperationHandler(KeyManagerImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
          // A null key is a silent no-op: nothing is loaded and no exception is raised.
          if (key == null) {
            return;
        }

        if (!this.pinPad.loadTmk(KeyManager.TEMP_KEY_IDX, key)) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        byte[] vresult = this.pinPad.getKeyInfo(KeyType2.TEK, KeyManager.TEMP_KEY_IDX);

        // Only the first three bytes of the key info are kept. A non-null result shorter than
        // three bytes makes arraycopy throw an unchecked exception, not CryptoDeviceException.
        byte[] vkcv= new byte[3];
        if (vresult!= null){
            System.arraycopy(vresult, 0, vkcv, 0, vkcv.length);
        }else{
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);

        }

        return vkcv;    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Any CryptoDeviceException from getKeyKcv propagates unchanged.
        return bytesToString(getKeyKcv());
    }

}
