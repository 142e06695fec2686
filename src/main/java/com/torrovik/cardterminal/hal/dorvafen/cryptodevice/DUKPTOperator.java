package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.PinPad;

import app.util.codec.ByteUtils2;

/**
 * Singleton; pinPad is used only on the first getInstance call.
 */
public class DUKPTOperator extends AbstractOperationHandler implements BaseDUKPTOperator {
    private static final String TAG = DUKPTOperator.class.getSimpleName();

    //1st part of Singleton class
    private static DUKPTOperator ourInstance;
    private static final Object instanceLock = new Object();

    //2nd part of Singleton class
    public static DUKPTOperator getInstance(PinPad pinPad){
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
     * Always false for this device.
     */
    @Override
    public boolean isEnableDUKPT() {
        return false;
    }

    /**
     * A remote failure is only logged; callers get no exception and cannot tell whether the KSN
     * advanced.
     */
    @Override
    public void increaseKSN() throws CryptoDeviceException {
        try {
            pinPad.getDeviceInfo(0, true);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        return ByteUtils2.fromHex(getKSNStr());
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        return bytesToString(getKSN());
    }

    /**
     * Only logs; the TIK is not stored.
     */
    @Override
    public void saveTIK(byte[] ksi, byte[] tik, byte[] algorithm) throws CryptoDeviceException {
        Logger.instance().e(TAG, "saveTIK is not implemented");
    }
}
