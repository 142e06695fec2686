// Stand-in for the beeper of the vendor's device service (package com.dorvafen.ysdk): it keeps the
// beeps it gave.
package com.dorvafen.ysdk;

import com.dorvafen.yapi.device.beeper.Beeper;

import java.util.ArrayList;
import java.util.List;

public class StandInBeeper extends Beeper.BeeperStub {
    private final List<Integer> beeps = new ArrayList<>();

    @Override
    public synchronized void beep(int mode) {
        beeps.add(mode);
    }

    public synchronized List<Integer> getBeeps() {
        return new ArrayList<>(beeps);
    }
}
