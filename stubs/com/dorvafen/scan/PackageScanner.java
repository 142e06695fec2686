// Stand-in for the reader vendor's device scanner (not in the tree, served by no registry): lists
// the attached USB devices of one vendor and product id, by their device names.
package com.dorvafen.scan;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class PackageScanner {

    public static List<String> listPackages(Context context, int vendorId, int productId) {
        List<String> names = new ArrayList<>();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return names;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                names.add(device.getDeviceName());
            }
        }
        return names;
    }
}
