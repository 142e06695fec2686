/*
 * Stores default keys in the terminal crypto device's key manager and reports failures. The KLK
 * key is saved first, and a failure there is only logged. The MMAC and MPIN keys follow in one
 * block, where a failure is logged and also shown to the user as an error dialog.
 */
package com.sdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;

public class KeyInitializer {

    private static final String LOG_TAG = "com.sdk.common.utils.i";

    public static void saveDefaultKeys(final Activity activity) {
        //Save default keys
        BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();

        KeyParams klkKey = new KeyParams(KeyType.KLK, new byte[16]);

        try {
            keyManager.saveKey(klkKey);
        } catch (CryptoDeviceException e) {
            Logger.instance().e(LOG_TAG, Log.getStackTraceString(e));
        }

        try {
            // Both saves share one try block, so if MMAC fails, MPIN is never attempted.
            keyManager.saveKey(new KeyParams(KeyType.MMAC, new byte[16]));
            keyManager.saveKey(new KeyParams(KeyType.MPIN, new byte[16]));
        } catch (final CryptoDeviceException e) {
            Logger.instance().e(LOG_TAG, Log.getStackTraceString(e));
            showKeyError(activity, e);
        }
    }

    /**
     * Shows the dialog only while the activity is neither finishing nor destroyed, and runs it on
     * the UI thread whatever thread calls this. Any error from building or showing the dialog is
     * logged as a warning.
     */
    private static void showKeyError(final Activity activity, final CryptoDeviceException cryptoDeviceException) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(()->{
                try {
                    Dialog dialog = CardExceptionDialog.buildErrorDialog(activity, cryptoDeviceException);
                    dialog.show();

                }catch (Throwable e){
                    Logger.instance().w(LOG_TAG, Log.getStackTraceString(e));
                }

            });
        } else {
            Logger.instance().w(LOG_TAG, "Activity is not valid for showing alert with exception");
        }
    }
}
