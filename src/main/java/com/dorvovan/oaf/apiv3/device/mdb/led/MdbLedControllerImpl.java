/*
 * Same close-once, open-on-every-call sequence as LedControllerImpl, but the LED index comes from
 * the enum's position.
 */
package com.dorvovan.oaf.apiv3.device.mdb.led;

import android.content.Context;

import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

public class MdbLedControllerImpl implements MdbLedController {
    /**
     * Static and separate from LedControllerImpl's flag, so each class closes the device once, on
     * its own first use.
     */
    private static boolean ledNeedReset = true;

    MdbLedControllerImpl(Context context) {
    }

    @Override
    public void setState(MdbLedColor mdbLedColor, boolean isOn) {
        if (mdbLedColor == null) return;
        try {
            if (ledNeedReset) {
                Ddi.ddi_led_close();
                ledNeedReset = false;
            }
            Ddi.ddi_led_open();
            int luminance = isOn ? 1 : 0; //0 关;1 开
            // RF_BLUE (ordinal 0) becomes 1 and SYS_RED (ordinal 11) becomes 12.
            int index = mdbLedColor.ordinal() + 1;

            Logger2.log("",new Object[0]);
            final int result = Ddi.ddi_led_sta_set(index, luminance);
            Logger2.log("灯灭返回值为：" + result,new Object[0]);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
