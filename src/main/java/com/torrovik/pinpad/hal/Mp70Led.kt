/*
 * Maps generic LED requests onto Controller.powerLed. The enum overload unwraps type and color to
 * ints. The int overload picks a slot for the four contactless LED types and switches that slot on
 * or off. Any color other than LED_OFF counts as on, and Controller errors are logged rather than
 * thrown.
 */
package com.torrovik.pinpad.hal

import android.util.Log
import com.torrovik.cardterminal.hal.BaseLED
import com.torrovik.utils.logger.Logger
import com.mf.mpos.pub.Controller

class Mp70Led : BaseLED {

    companion object {
        /**
         * Here this is the companion object, so TAG names the Companion class.
         */
        private val TAG = this::class.java.canonicalName ?: "Mp70LED"
        private val LED_ON_VALUE: Byte = 0x01
        private val LED_OFF_VALUE: Byte = 0x00
        private val CTLS_SLOT_ONE = 0x01
        private val CTLS_SLOT_TWO = 0x02
        private val CTLS_SLOT_THREE = 0x03
        private val CTLS_SLOT_FOUR = 0x04
    }


    override fun controlLED(type: Int, color: Int) {
        // Color only decides on or off; for example, any color value other than LED_OFF gives
        // LED_ON_VALUE.
        var LED_VALUE: Byte = if (color != BaseLED.LED_COLOR.LED_OFF.value) {
            LED_ON_VALUE
        } else {
            LED_OFF_VALUE
        }

        // A type matching none of the four CTLS values keeps slot 0, and Controller.powerLed is still called
        // with it.
        var slot: Int = 0

        try {
            if (type == BaseLED.LED_TYPE.LED_CTLS_1.value) slot = CTLS_SLOT_ONE
            else if (type == BaseLED.LED_TYPE.LED_CTLS_2.value) slot = CTLS_SLOT_TWO
            else if (type == BaseLED.LED_TYPE.LED_CTLS_3.value) slot = CTLS_SLOT_THREE
            else if (type == BaseLED.LED_TYPE.LED_CTLS_4.value) slot = CTLS_SLOT_FOUR

            if (LED_VALUE == LED_ON_VALUE) {
                Controller.powerLed(slot, 1)
            } else {
                Controller.powerLed(slot, 0)
            }
        } catch (e: java.lang.Exception) {
            Logger.instance().e(TAG, Log.getStackTraceString(e))
        }
    }

    override fun controlLED(type: BaseLED.LED_TYPE?, color: BaseLED.LED_COLOR?) {
        // The !! operators throw NullPointerException on a null type or color before any
        // Controller call, and the int overload's catch never sees that exception.
        return controlLED(type!!.value, color!!.value)
    }

    override fun hasLED(): Boolean = true
}
