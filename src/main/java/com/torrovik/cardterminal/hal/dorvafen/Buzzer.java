/*
 * Plays success and error beeps through a beeper obtained once, in the constructor, from the
 * device helper using the context held by the state router. A failure to obtain the beeper aborts
 * construction, while a failure during either beep is ignored.
 */
package com.torrovik.cardterminal.hal.dorvafen;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.dorvafen.yapi.device.beeper.Beeper;
import com.sdk.common.logics.common.staterouter.StateRouter;

public class Buzzer implements BaseBuzzer {
    Beeper beeper;
    public Buzzer(){
        try {
            beeper = DeviceHelper.getBeeper(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext());
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void beepSuccess() {
        try {
            beeper.beep(1);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void beepError() {
        try {
            beeper.beep(2);
        } catch (RemoteException e) {
        }
    }
}
