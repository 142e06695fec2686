/*
 * Reads the DUKPT on/off setting from app preferences and uses the pinpad's DUKPT key group to get
 * the KSN and to load the initial key. A single instance is created lazily. The pinpad,
 * preferences and context from the first getInstance call are kept for the life of the process.
 * Pinpad failures become CryptoDeviceException with a specific error code.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.DataStore;
import com.torrovik.utils.logger.Logger;
import com.basewin.services.PinpadBinder;
import com.pos.sdk.utils.PosByteArray;

public class DUKPTOperator extends AbstractOperationHandler implements BaseDUKPTOperator {

    private static final String TAG = DUKPTOperator.class.getSimpleName();

    private static DUKPTOperator ourInstance;
    private static final Object instanceLock = new Object();
    private final PinpadBinder pinPad;
    private final DataStore preferences;
    private final Context context;

    /**
     * Once the instance exists, later arguments are ignored, including a different DataStore or
     * Context.
     */
    public static DUKPTOperator getInstance(PinpadBinder pinPad, DataStore preferences, Context context) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DUKPTOperator(pinPad,  preferences, context);
                }
            }
        }
        return ourInstance;
    }

    private DUKPTOperator(PinpadBinder pinPad, DataStore preferences, Context context) {
        this.pinPad = pinPad;
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public boolean isEnableDUKPT() {
        String valueStr = preferences.getData(context, PreferencesConstants.SETTING_USE_DUKPT);
        return valueStr != null && !valueStr.isEmpty() && Boolean.parseBoolean(valueStr);
    }

    @Override
    public void increaseKSN() throws CryptoDeviceException {
        Logger.instance().e(TAG, "increaseKSN is not implemented");
    }

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        // getKsnForNextTime fills this holder rather than returning a value, and its buffer is
        // handed back as is.
        PosByteArray ksn = new PosByteArray();
        try {
            // The literal 1 equals KeyManager.DUKPT_GROUP, the group saveTIK loads into.
            pinPad.getKsnForNextTime(1, ksn);
            return ksn.buffer;
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_FOUND_KSN);
        }
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        return bytesToString(getKSN());
    }

    @Override
    public void saveTIK(byte[] keyBytes, byte[] ksnBytes, byte[] kcvBytes) throws CryptoDeviceException {
        try {
            // Key, KSN and KCV go to the SDK in one call, and any failure is reported as
            // NOT_LOADED_TIK.
            pinPad.loadDukptTIK(KeyManager.DUKPT_GROUP, keyBytes, ksnBytes, kcvBytes);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TIK);
        }
    }
}
