/*
 * Opens a serial TTY whose device name is the stored path followed by the port number, so path p
 * with number 3 gives p3. open reports success when ttyOpen returns zero or more.
 */
package com.torrovik.cardterminal.hal.p2000l;

import com.odm.tty.TtyDevice;

public class RS232USBBinder extends BaseBinder {
    private String path;
    private int number;

    RS232USBBinder(String path, int number) {
        this.path = path;
        this.number = number;
    }

    @Override
    public boolean open() {
        mTtyDevice = new TtyDevice(getTtyDev());
        return mTtyDevice.ttyOpen(1026) >= 0;
    }

    @Override
    protected String getTtyDev() {
        return this.path + this.number;
    }
}
