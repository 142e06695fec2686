package com.pos.sdk.beep;

import android.os.RemoteException;

import java.util.Objects;

/**
 * Prints and drops any RemoteException, so a failed beep returns normally.
 */
public class BeepController {
    private final IBeep beep;

    public BeepController(IBeep beep) {
        this.beep = Objects.requireNonNull(beep);
    }

    public void beep(int mode) {
        try {
            beep.beep(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
