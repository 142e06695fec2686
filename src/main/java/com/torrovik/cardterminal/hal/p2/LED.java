/*
 * Maps BaseLED slot numbers onto device LED addresses and switches them through BasicOptV2.
 * controlLED turns a slot's LED on for any value other than LED_OFF and off for LED_OFF, so the
 * colour requested makes no further difference. The enum overload forwards the numeric values to
 * the int version.
 */
package com.torrovik.cardterminal.hal.p2;

import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.utils.logger.Logger;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

public class LED implements BaseLED {

    private final static String TAG = "com.torrovik.cardterminal.hal.p2.LED";

    private BasicOptV2 basicOptV2;

    public LED(BasicOptV2 basicOptV2) {
        this.basicOptV2 = basicOptV2;
    }

    /**
     * Exceptions from the device call are printed and swallowed, so a remote failure never reaches
     * controlLED's caller.
     */
    private void ledStatus(int addr, int mode) {
        try {
            basicOptV2.ledStatusOnDevice(addr, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void ledStatusEx(int channel, int number, int milliSec, int ctrl){
        try{
            basicOptV2.a(channel, number, milliSec, ctrl);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void controlLED(int slotNum, int op) {

        Logger.instance().i(TAG, "controlLED: " + slotNum + ", " + op);

        // Example: LED_OFF gives bOn false and device mode 1; any other colour gives mode 0.
        boolean bOn = (op != LED_COLOR.LED_OFF.getValue());

        // device LED status: 0 = on, 1 = off
        if (slotNum == LED_TYPE.LED_CTLS_1.getValue()) {
            ledStatus(4, bOn ? 0 : 1);
        } else if (slotNum == LED_TYPE.LED_CTLS_2.getValue()) {
            ledStatus(3, bOn ? 0 : 1);
        } else if (slotNum == LED_TYPE.LED_CTLS_3.getValue()) {
            ledStatus(2, bOn ? 0 : 1);
        } else if (slotNum == LED_TYPE.LED_CTLS_4.getValue()) {
            ledStatus(1, bOn ? 0 : 1);
        } else if (slotNum == LED_TYPE.LED_MAIN.getValue()) {
            // A slot number matching none of these cases is ignored without error.
            ledStatus(5, bOn ? 0 : 1);
        }
    }

    @Override
    public void controlLED(LED_TYPE slotNum, LED_COLOR op) {
        // Both arguments go through getValue(), so enum and int callers reach the same mapping.
        controlLED(slotNum.getValue(), op.getValue());
    }

    @Override
    public boolean hasLED() {
        return true;
    }
}
