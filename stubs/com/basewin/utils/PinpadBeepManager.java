// Stand-in for the P2000L vendor SDK's key-press beeper of the PIN pad.
package com.basewin.utils;

public class PinpadBeepManager {
    private static final PinpadBeepManager instance = new PinpadBeepManager();
    private int beeps;

    public static PinpadBeepManager getInstance() {
        return instance;
    }

    public synchronized void beep() {
        beeps++;
    }

    public synchronized int getBeeps() {
        return beeps;
    }
}
