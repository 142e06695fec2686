// Stand-in for the USB serial driver library's probe table (no registry serves the library): maps
// vendor and product ids to the driver class that serves them. A driver class added whole lists
// its devices in a static getSupportedDevices() (vendor id to product ids).
package com.mf.mpos.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProbeTable2 {
    private final Map<Long, Class<? extends UsbSerialDriver2>> table = new LinkedHashMap<>();

    private static long key(int vendorId, int productId) {
        return ((long) vendorId << 16) | (productId & 0xFFFF);
    }

    public ProbeTable2 addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver2> driverClass) {
        table.put(key(vendorId, productId), driverClass);
        return this;
    }

    @SuppressWarnings("unchecked")
    public ProbeTable2 addDriver(Class<? extends UsbSerialDriver2> driverClass) {
        try {
            Method m = driverClass.getMethod("getSupportedDevices");
            Map<Integer, int[]> devices = (Map<Integer, int[]>) m.invoke(null);
            for (Map.Entry<Integer, int[]> e : devices.entrySet()) {
                for (int productId : e.getValue()) {
                    addProduct(e.getKey(), productId, driverClass);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public Class<? extends UsbSerialDriver2> findDriver(UsbDevice device) {
        return table.get(key(device.getVendorId(), device.getProductId()));
    }
}
