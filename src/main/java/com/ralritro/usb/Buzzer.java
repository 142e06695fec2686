/*
 * Plays the terminal's error and success beeps through one LcdExApi call, each with its own type
 * code and duration; the error beep uses 560 and the success beep 150.
 */
package com.ralritro.usb;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.ex.trans.api.LcdExApi;

public class Buzzer implements BaseBuzzer {

    private static final String tag = "";
    private static final short errorBeepMs = 560;
    private static final short successBeepMs = 150;
    private static final char errorBeepType = 0;
    private static final char successBeepType = 1;


    @Override
    public void beepError() {
        LcdExApi.BeefEx_Api(errorBeepType, errorBeepMs);
    }

    @Override
    public void beepSuccess() {
        LcdExApi.BeefEx_Api(successBeepType, successBeepMs);
    }
}
