/*
 * Plays the pinpad's error or success signal by passing a fixed 100 and one of two tone constants
 * to Controller.pinpadBeep.
 */
package com.torrovik.pinpad.hal

import com.torrovik.cardterminal.hal.BaseBuzzer
import com.mf.mpos.pub.Controller

class PinpadBuzzer: BaseBuzzer{

    companion object {
        private const val ERROR_TONE = 560
        private const val SUCCESS_TONE = 150
    }

    override fun beepError() {
        Controller.pinpadBeep(100, ERROR_TONE)
    }

    override fun beepSuccess() {
        Controller.pinpadBeep(100, SUCCESS_TONE)
    }

}
