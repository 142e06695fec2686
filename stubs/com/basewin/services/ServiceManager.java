// Stand-in for the P2000L vendor SDK's entry point: binds the terminal's device service and hands
// out one wrapper per device.
package com.basewin.services;

import android.content.Context;

/**
 * The wrappers are there once init has run; before that every getter throws.
 */
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();

    private final PinpadBinder pinpad = new PinpadBinder();
    private final BeeperBinder beeper = new BeeperBinder();
    private final LEDBinder led = new LEDBinder();
    private final PrinterBinder printer = new PrinterBinder();
    private DeviceInfoBinder deviceInfo = new DeviceInfoBinder("P2000L", "", "", "", "");
    private Context context;

    public static ServiceManager getInstence() {
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * What the terminal reports about itself.
     */
    public synchronized void setDeviceinfo(DeviceInfoBinder deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public synchronized PinpadBinder getPinpad() {
        checkBound();
        return pinpad;
    }

    public synchronized BeeperBinder getBeeper() {
        checkBound();
        return beeper;
    }

    public synchronized LEDBinder getLed() {
        checkBound();
        return led;
    }

    public synchronized PrinterBinder getPrinter() {
        checkBound();
        return printer;
    }

    public synchronized void releasePrinter() {
        checkBound();
        printer.release();
    }

    public synchronized DeviceInfoBinder getDeviceinfo() {
        checkBound();
        return deviceInfo;
    }

    private void checkBound() {
        if (context == null) {
            throw new IllegalStateException("service not bound: call init first");
        }
    }
}
