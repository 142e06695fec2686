/*
 * Singleton around the SDK pin pad for one MAC key. saveKey loads the key with loadWorkKey at
 * index 4, getKeyKcv has EncryptionUtils compute the check value for index 4, and calcMAC uses
 * that same index 4. SDK exceptions become CryptoDeviceException with MAC-specific error codes,
 * and the string variants convert bytes through the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator {

    private static final String TAG = "SMACKeyOperationHandler";

    private static SMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    private final PinPadProviderImpl pinPad;

    /**
     * Only the first call's pinPad is kept; arguments from later calls are ignored once the
     * instance exists. The lock ensures only one instance is created when first calls race.
     */
    public static SMACKeyOperationHandler getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private SMACKeyOperationHandler(PinPadProviderImpl pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        boolean is_loadEncKey;
        try {
            // Both an SDK exception and a false return end in NOT_LOADED_SMAC, so callers get one
            // error code and the detail only appears in the log.
            is_loadEncKey = pinPad.loadWorkKey(1, 2, 4, key, null);
        }
        catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
        if (!is_loadEncKey) {
            Logger.instance().e(TAG, String.format("Failed load smacKey=%b", is_loadEncKey));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        return EncryptionUtils.calcKCV(pinPad, 4);
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public byte[] calcMAC(byte[] bData) throws CryptoDeviceException {
        byte[] bRet;
        try {
            // Only an 8-byte result is returned. A null result, or one of any other length such as
            // 16 bytes, yields null without an exception; only an SDK exception becomes
            // NOT_CALC_MAC.
            bRet = pinPad.calcMAC(4, bData, 0x11);
            if (bRet == null) {
                return null;
            }
            if (bRet.length == 8) {
                return bRet;
            }
            return null;
        }
        catch (Exception e) {
            Logger.instance().w(TAG, String.format("While calculate MAC get exception %s", e.toString()));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }
    }

    @Override
    public String calcMACStr(byte[] data) throws CryptoDeviceException {
        return bytesToString(calcMAC(data));
    }
}
