// Stand-in for the beeper of the terminal's device service.
package com.pos.sdk.service;

import com.pos.sdk.beep.IBeep;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the modes of the beeps sounded, in order.
 */
public class BeepDevice extends IBeep.BeepStub {
    private final List<Integer> sounded = new ArrayList<>();

    @Override
    public synchronized void beep(int mode) {
        sounded.add(mode);
    }

    public synchronized List<Integer> getSounded() {
        return new ArrayList<>(sounded);
    }
}
