/*
 * Switches a coloured LED through native Ddi calls: the LED device is closed once, opened on every
 * call, then the colour's index is set to on (1) or off (0). Null colours are ignored, and native
 * errors are printed and swallowed.
 */
package com.dorvovan.oaf.apiv3.device.led;

import android.content.Context;

import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

class LedControllerImpl implements LedController {
    /**
     * Static, so the one-time close happens on the first setState of any instance, not once per
     * instance.
     */
    private static boolean ledNeedsReset = true;
    private final String logTag = "LEDService";
    private Context context;

    LedControllerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setState(LedColor color, boolean on) {
        if (color == null) return;
        try {
            if (LedControllerImpl.ledNeedsReset) {
                Ddi.ddi_led_close();
                LedControllerImpl.ledNeedsReset = false;
            }
            Ddi.ddi_led_open();
            int luminance = on ? 1 : 0; //0 关;1 开
            int index = 1;              //1 蓝;2 黄;3 绿;4 红
            // Covers all four constants with fixed indices, so reordering the enum does not change
            // them; e.g. RED always sends 4.
            switch(color){
                case RED:
                    index = 4;
                    break;
                case GREEN:
                    index = 3;
                    break;
                case BLUE:
                    index = 1;
                    break;
                case YELLOW:
                    index = 2;
                    break;
            }
            // The native result is only logged; the caller receives nothing back.
            final int result = Ddi.ddi_led_sta_set(index, luminance);
            Logger2.log("灯灭返回值为：" + result,new Object[0]);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
