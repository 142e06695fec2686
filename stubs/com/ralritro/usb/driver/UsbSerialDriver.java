// Stand-in for the USB-serial driver library built into the external PIN pad client: a driver for
// one attached USB device.
package com.ralritro.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
