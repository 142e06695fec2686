/*
 * Contract for sounding a beep once or with an on/off timing pair.
 */
package com.dorvovan.oaf.apiv3.device.beeper;

public interface Beeper {
    void beep(int msec);
    void setBeep(short onTime, short offTime);
}
