// Stand-in for the terminal vendor's device service (the system app the terminal SDK binds; not
// served by any registry). It hands out one DeviceServiceBinder, which holds the simulated
// hardware: buzzer, LEDs, card readers, PIN pad, printer, serial port and system information.
package com.android.topwise.topusdkservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DeviceService extends Service {
    private DeviceServiceBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DeviceServiceBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
