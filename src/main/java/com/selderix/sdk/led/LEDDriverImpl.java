/*
 * Switches indicator lights by id. turnOn and turnOff accept only ids from BLUE to RED (1 to 4),
 * then set the light through MaxqManager and also drive a shared control node in sysfs. Any change
 * arms a countdown, and a single background thread decrements it and writes "0" to the node when
 * it reaches zero. The countdown and the thread reference are guarded by the instance's monitor.
 */
package com.selderix.sdk.led;

import android.device.MaxqManager;
import android.os.RemoteException;

import com.selderix.sdk.led.utils.Constant;

import java.io.FileOutputStream;

public class LEDDriverImpl {

    private static final String TAG = "UROVO_printLog===>" + LEDDriverImpl.class.getSimpleName();

    private static final String SYSTEM_LED_CONTROL = "sys/class/leds/ctrl/brightness";

    public static LEDDriverImpl ledDriver;
    private String project;

    /**
     * MaxqManager is created only here, so callers must get the driver through getInstance before
     * switching lights.
     */
    public static LEDDriverImpl getInstance() {
        if (ledDriver == null) {
            ledDriver = new LEDDriverImpl();
        }
        if(mMaxqManager == null){
            mMaxqManager = new MaxqManager();
        }
        return ledDriver;
    }

    private static MaxqManager mMaxqManager;

    private Thread controlThread = null;
    /**
     * Remaining countdown; the thread subtracts 2 per 2-second sleep, so the unit is effectively
     * seconds.
     */
    private int lastControlTime = 0;

    private synchronized void controlLED() {
        setBrightness(SYSTEM_LED_CONTROL , "1".getBytes());
        scheduleLedOff(600);
    }

	/**
	 * Resets the countdown and starts the off-thread only if none is running. For example, 600
	 * takes 300 loops of 2 s, about ten minutes, and 20 takes about 20 s. A new call during the
	 * wait restarts the count from its own value.
	 */
	private synchronized void scheduleLedOff(int controlTime) {
        lastControlTime = controlTime;
        if (controlThread == null) {
                controlThread = new Thread("ledControl") {
                    @Override
                    public void run() {
                        while (true) {
                            synchronized (LEDDriverImpl.this) {
                                if (lastControlTime <= 0) {
                                    setBrightness(SYSTEM_LED_CONTROL , "0".getBytes());
                                    controlThread = null;
                                    break;
                                }
                            }
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                            }
                            synchronized (LEDDriverImpl.this) {
                                lastControlTime -= 2;
                            }
                        }
                    }
                };
                controlThread.start();
        }
    }

    private void setLight(int ledPosition, boolean ledStatus) {
        if (ledStatus) {
            controlLED();
        } else {
            scheduleLedOff(20);
        }

        // Subtracting BLUE maps ids 1 to 4 onto 0 to 3, so RED (4) becomes 3.
        mMaxqManager.setIndicatorLED(ledPosition - Constant.Light.BLUE , ledStatus ? 1 : 0);
    }

    /**
     * Locks on the class, not the instance. Any Exception or Error is only printed, so a failed
     * write just leaves the node unchanged.
     */
    private synchronized static void setBrightness(String path, byte[] value) {
        try {
            FileOutputStream FOutstream = new FileOutputStream(path);
            FOutstream.write(value);
            FOutstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param lightId light id   Light.RED, Light.GREEN, Light.BLUE, Light.YELLOW
     * @throws RemoteException
     */
    public void turnOff(int lightId) throws RemoteException {
        // Ids outside 1 to 4 are ignored without error.
        if (lightId < Constant.Light.BLUE || Constant.Light.RED < lightId)
            return;
        setLight(lightId, false);
    }

    /**
     *
     * @param lightId light id   Light.RED, Light.GREEN, Light.BLUE, Light.YELLOW
     * @throws RemoteException
     */
    public void turnOn(int lightId) throws RemoteException {
        if (lightId < Constant.Light.BLUE || Constant.Light.RED < lightId)
            return;
        setLight(lightId, true);
    }
}
