/*
 * Plays error and success beeps through the vendor beeper singleton. Each method logs and swallows
 * any exception, so a failed beep never reaches the caller. The two methods differ only in the
 * first argument passed to startBeep: 2 for error and 1 for success.
 */
package com.torrovik.cardterminal.hal.i9100;

import android.util.Log;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.beeper.BeeperImpl;

public class Buzzer implements BaseBuzzer {
    private static final String TAG = Buzzer.class.getName();

    @Override
    public void beepError() {
        try {
            BeeperImpl.getInstance().startBeep(2, 50);
        } catch (Exception ex) {
            Logger.instance().e(TAG, Log.getStackTraceString(ex));
        }
    }

    @Override
    public void beepSuccess() {
        try {
            BeeperImpl.getInstance().startBeep(1, 50);
        } catch (Exception ex) {
            Logger.instance().e(TAG, Log.getStackTraceString(ex));
        }
    }
}
