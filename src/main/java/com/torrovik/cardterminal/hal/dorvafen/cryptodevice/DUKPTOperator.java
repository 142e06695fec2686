/*
 * Reports DUKPT as disabled and offers KSN operations over the pin pad, built once per process as
 * a lazily created singleton. increaseKSN forwards one call to the pin pad service and discards
 * its result, while getKSN always throws NOT_FOUND_KSN and getKSNStr goes through getKSN.
 */
package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.PinPad;


public class DUKPTOperator extends AbstractOperationHandler implements BaseDUKPTOperator {
    private static final String TAG = DUKPTOperator.class.getSimpleName();

    //1st part of Singleton class
    private static DUKPTOperator ourInstance;
    private static final Object instanceLock = new Object();

    //2nd part of Singleton class
    public static DUKPTOperator getInstance(PinPad pinPad){
        // Only the first call creates the instance, so its pinPad is kept and later arguments are
        // ignored; the check is repeated under the lock so that racing first calls build only one.
        if(ourInstance == null){
            synchronized (instanceLock){
                if(ourInstance == null){
                    ourInstance = new DUKPTOperator(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private final PinPad pinPad;

    private DUKPTOperator(PinPad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Always returns false, whatever the state of the pin pad.
     */
    @Override
    public boolean isEnableDUKPT() {
        return false;
    }

    /**
     * A remote failure is logged and reported to the caller as a CryptoDeviceException.
     */
    @Override
    public void increaseKSN() throws CryptoDeviceException {
        try {
            pinPad.getDeviceInfo(0, true);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.INCREASE_KSN_IS_FAILED);
        }
    }

    /**
     * This pin pad's service has no call that reads the KSN back, so the KSN is reported as not
     * found.
     */
    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        throw new CryptoDeviceException(CryptoDeviceErrors.NOT_FOUND_KSN);
    }

    /**
     * Because getKSN always throws, bytesToString is never reached and this always throws
     * CryptoDeviceException with NOT_FOUND_KSN.
     */
    @Override
    public String getKSNStr() throws CryptoDeviceException {
        return bytesToString(getKSN());
    }

    @Override
    public void saveTIK(byte[] ksi, byte[] tik, byte[] algorithm) throws CryptoDeviceException {
        Logger.instance().e(TAG, "saveTIK is not implemented");
    }
}
