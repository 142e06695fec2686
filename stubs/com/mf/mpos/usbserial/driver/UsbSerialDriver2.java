// Stand-in for the USB serial driver library's driver interface (copied in the tree in part under
// this package; no registry serves it).
package com.mf.mpos.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver2 {
    UsbDevice getDevice();

    List<UsbSerialPort2> getPorts();
}
