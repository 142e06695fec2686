/*
 * Opens a serial link to a base station by trying the stored path with suffix 1 and then suffix 2,
 * keeping in mTtyDevice whichever TtyDevice opens first. If both attempts fail, a plain Exception
 * is thrown.
 */
package com.torrovik.cardterminal.hal.p2000l;

import com.odm.tty.TtyDevice;

public class RS232BaseStationBinder extends BaseBinder {
    private String path;
    private int number;

    RS232BaseStationBinder(String path, int number) {
        this.path = path;
        this.number = number;
    }

    @Override
    public boolean open() throws Exception {
        // Try the port suffixes 1 and 2 until one of them opens
        for (int i = 1; i < 3; ++i) {
            mTtyDevice = new TtyDevice(getTtyDev() + i);
            if (mTtyDevice.ttyOpen(1026) >= 0)
                return true;
        }

        throw new Exception();
    }

    @Override
    protected String getTtyDev() {
        return this.path;
    }
}
