// Stand-in for the USB-serial driver library's table of USB vendor and product ids and the driver
// class for each.
package com.ralritro.usb.driver;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<String, Class<? extends UsbSerialDriver>> products = new LinkedHashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        products.put(vendorId + ":" + productId, driverClass);
        return this;
    }

    public Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return products.get(vendorId + ":" + productId);
    }
}
