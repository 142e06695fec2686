// Stand-in for the vendor USB HID library's open callback (no registry serves the library).
package com.dorvafen.usb;

public interface UsbHidDeviceCallback {
    void onConnected(UsbHidDevice device);

    void onConnectFailed(UsbHidDevice device);
}
