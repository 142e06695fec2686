// Stand-in for the UVC camera library's USBMonitor (not served by any registry): lists the USB
// devices the system's UsbManager reports.
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class USBMonitor {
    private final UsbManager usbManager;

    public USBMonitor(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> devices = new ArrayList<>();
        if (usbManager != null) devices.addAll(usbManager.getDeviceList().values());
        return devices;
    }
}
