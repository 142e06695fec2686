/*
 * Manages the DUKPT key in pinpad slot 6: saveTIK loads an initial key with its key serial number,
 * increaseKSN and getKSN advance and read that number on the device, and isEnableDUKPT reads the
 * on/off setting from stored preferences. The store and Android context are kept only for that
 * setting lookup. One shared instance serves the process.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.DataStore;
import com.torrovik.utils.logger.Logger;
import com.dorvovan.oaf.apiv3.device.pinpad.DerivationKeyType;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;

/**
 * This class implements DUKPT-related cryptographic operations.
 */
public class DUKPTOperator extends AbstractOperationHandler implements BaseDUKPTOperator {
    private static final String TAG = "DUKPTOperator";

    private static DUKPTOperator ourInstance;
    private static final Object instanceLock = new Object();

    private final PinpadController pinPad;
    private final DataStore preferences;
    private final Context context;


    /**
     * Only the first call's controller, store and context are kept; arguments on later calls are
     * ignored.
     */
    public static DUKPTOperator getInstance(PinpadController pinPad, DataStore preferences, Context context) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new DUKPTOperator(pinPad, preferences, context);
                }
            }
        }

        return ourInstance;
    }

    private DUKPTOperator(PinpadController pinPad, DataStore preferences, Context context) {
        this.pinPad = pinPad;
        this.preferences = preferences;
        this.context = context;
    }


    @Override
    public boolean isEnableDUKPT() {
        String tmp;
        // A missing or empty setting means disabled; otherwise Boolean.parseBoolean yields true
        // only for "true" in any letter case, so "yes" or "1" also give false.
        if((tmp = preferences.getData(context, PreferencesConstants.SETTING_USE_DUKPT)) != null && !tmp.isEmpty()) {
            return Boolean.parseBoolean(tmp);
        } else {
            return false;
        }
    }

    @Override
    public void increaseKSN() throws CryptoDeviceException {
        pinPad.increaseKsn(KeyManager.DUKPT_KEY_IDX);
    }

    @Override
    public byte[] getKSN() throws CryptoDeviceException {
        return pinPad.getKsn(KeyManager.DUKPT_KEY_IDX);
    }

    @Override
    public String getKSNStr() throws CryptoDeviceException {
        // Reads the KSN from the device on every call, so the string reflects any earlier
        // increaseKSN.
        return bytesToString(getKSN());
    }

    @Override
    public void saveTIK(byte[] data, byte[] ksn, byte[] kcv) throws CryptoDeviceException {
        int rc;
        // The controller reports success as 0; data must be non-null, and its full length is
        // loaded together with the given KSN.
        if((rc = pinPad.loadPinKey(KeyManager.DUKPT_KEY_IDX, DerivationKeyType.IPEK, data, data.length, ksn)) == 0) {
            Logger.instance().d(TAG, "DUKPT save TIK SUCCESS");
        } else {
            // Any nonzero code is logged, so a code of 5 gives "DUKPT save TIK error:5", before
            // the caller receives NOT_LOADED_TIK.
            Logger.instance().e(TAG, String.format("DUKPT save TIK error:%d", rc));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TIK);
        }
    }


}
