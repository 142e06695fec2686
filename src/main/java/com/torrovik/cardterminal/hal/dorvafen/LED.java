package com.torrovik.cardterminal.hal.dorvafen;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.staterouter.StateRouter;

/**
 * The LEDs of the device service: the LED type is the service's LED index, the colour its colour
 * (LED_OFF switches the LED off). Failures are only logged, like the buzzer's.
 */
public class LED implements BaseLED {
    private static final String TAG = LED.class.getName();

    @Override
    public void controlLED(int componentIndex, int color) {
        try {
            DeviceHelper.getLed(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()).setLed(componentIndex, color);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void controlLED(LED_TYPE ledType, LED_COLOR color) {
        controlLED(ledType.getValue(), color.getValue());
    }

    @Override
    public boolean hasLED() {
        return true;
    }
}
