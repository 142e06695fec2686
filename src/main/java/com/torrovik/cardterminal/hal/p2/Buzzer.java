/*
 * Drives the terminal buzzer through the BasicOptV2 device service. Errors get a long tone and
 * success gets a short one, and the two calls differ only in duration.
 */
package com.torrovik.cardterminal.hal.p2;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.utils.logger.Logger;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

public class Buzzer implements BaseBuzzer {

    private static final String TAG = "com.torrovik.cardterminal.hal.p2.Buzzer";
    /**
     * The 1000 ms error tone against the 300 ms success tone lets a user tell the outcomes apart
     * by length alone.
     */
    private static final int BEEP_ERROR_DURATION_MS = 1000;
    private static final int BEEP_OK_DURATION_MS = 300;

    private BasicOptV2 basicOptV2;

    public Buzzer(BasicOptV2 basicOptV2) {
        this.basicOptV2 = basicOptV2;
    }

    @Override
    public void beepError() {
        try {
            // A RemoteException is logged and swallowed, so a failed beep never reaches the
            // caller.
            basicOptV2.buzzerOnDevice(1, 3000, BEEP_ERROR_DURATION_MS, 0);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, "Error beepError: " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void beepSuccess() {
        try {
            basicOptV2.buzzerOnDevice(1, 3000, BEEP_OK_DURATION_MS, 0);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, "Error beepSuccess: " + Log.getStackTraceString(e));
        }
    }

}
