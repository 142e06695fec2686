/*
 * Drives the terminal beeper through its remote interface to give error and success sounds. The
 * two methods differ only in the value passed to startBeep: 1000 for an error and 2000 for
 * success. A RemoteException is logged with its stack trace and not rethrown, so callers never see
 * a beep failure.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.beeper.UBeeper;

public class Buzzer implements BaseBuzzer {

    private final String TAG = Buzzer.class.getCanonicalName();

    private final UBeeper beeper;
    private final Logger logger;

    public Buzzer(UBeeper beeper) {
        this.beeper = beeper;
        logger = Logger.instance();
    }

    @Override
    public void beepError() {
        try {
            beeper.startBeep(1000);
        } catch (RemoteException e) {
            logger.e(TAG, "BeepError exception " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void beepSuccess() {
        try {
            beeper.startBeep(2000);
        } catch (RemoteException e) {
            logger.e(TAG, "BeepSuccess exception " + Log.getStackTraceString(e));
        }
    }


}
