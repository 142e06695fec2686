// Stand-in for one of the USB serial driver library's chip drivers (no registry serves the
// library). The chip protocols are not stood in: this driver claims no device, so the probe
// falls through to the CDC-ACM driver.
package com.mf.mpos.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.Map;

public class UsbDriverF extends CustomUsbSerialDriver {
    public UsbDriverF(UsbDevice device) {
        super(device);
    }

    public static Map<Integer, int[]> getSupportedDevices() {
        return Collections.emptyMap();
    }
}
