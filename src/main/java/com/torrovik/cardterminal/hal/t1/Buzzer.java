package com.torrovik.cardterminal.hal.t1;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.topwise.cloudpos.aidl.buzzer.AidlBuzzer;

/**
 * This class represents a buzzer in the hardware abstraction layer.
 * It provides methods for generating success and error beeps.
 *
 */
public class Buzzer implements BaseBuzzer {

    /**
     * Set once in the constructor and used for every beep.
     */
    private AidlBuzzer iBeeper;

    /**
     * Constructs a new Buzzer object with the given AidlBuzzer instance.
     *
     * @param iBeeper An instance of AidlBuzzer.
     */
    public Buzzer(AidlBuzzer iBeeper) {
        this.iBeeper = iBeeper;
    }

    /**
     * Emits a beep to signal an error.
     */
    @Override
    public void beepError() {
        try {
            // A RemoteException is only printed, so the caller cannot tell that no beep sounded.
            // Other exceptions propagate.
            iBeeper.beep(4, 500);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Emits a beep to signal success.
     */
    @Override
    public void beepSuccess() {
        try {
            // Differs from beepError only in the first argument (1 instead of 4). The second
            // argument is the same.
            iBeeper.beep(1, 500);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
