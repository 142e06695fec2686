/*
 * Exposes the pinpad's DUKPT functions behind the BaseDUKPTOperator interface as one shared
 * instance. Whether DUKPT is on comes from a stored setting, read through DataStore with the saved
 * Context. The KSN operations and the key load each make one pinpad call and turn a
 * RemoteException into a CryptoDeviceException with their own error code. getKSNStr builds on
 * getKSN, so both fail the same way.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.content.Context;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.DataStore;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class DUKPTOperator extends AbstractOperationHandler implements BaseDUKPTOperator {
    private static final String TAG = "DUKPTOperator";
    private final AidlPinpad pinPad;
    private final DataStore preferences;
    private final Context context;

    private static DUKPTOperator ourInstance;
    private static final Object instanceLock = new Object();
    /**
     * Double-checked lazy creation. The pinpad, DataStore and Context from the first call are kept
     * for the life of the process, and later arguments are ignored.
     */
    public static DUKPTOperator getInstance(AidlPinpad pinPad, DataStore preferencesHelper, Context context) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DUKPTOperator(pinPad, preferencesHelper, context);
                }
            }
        }
        return ourInstance;
    }

    private DUKPTOperator(AidlPinpad pinPad, DataStore preferencesHelper, Context context) {
        this.pinPad = pinPad;
        this.preferences = preferencesHelper;
        this.context = context;
    }

    @Override
    public boolean isEnableDUKPT() {
        // The setting is stored as text, and null or empty means disabled. Boolean.parseBoolean
        // accepts only "true" in any letter case, so "TRUE" turns DUKPT on while "yes" or "1"
        // leave it off.
        String idObjectStr = preferences.getData(context, PreferencesConstants.SETTING_USE_DUKPT);
        return idObjectStr != null && !idObjectStr.isEmpty() && Boolean.parseBoolean(idObjectStr);
    }

    @Override
    public void increaseKSN() throws CryptoDeviceException {
        try {
            pinPad.dukptKeyBdkToIpek(6);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.INCREASE_KSN_IS_FAILED);
        }
    }

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        try {
            return pinPad.getDUKPTKsn(6, true);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_FOUND_KSN);
        }
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        // Formats the KSN bytes with the inherited bytesToString. A failed read throws before any
        // formatting happens.
        return bytesToString(getKSN());
    }

    @Override
    public void saveTIK(byte[] key, byte[] keyValue, byte[] extras) throws CryptoDeviceException {
        try {
            pinPad.loadDuKPTkey(0, 6, key, keyValue);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TIK);
        }
    }
}
