// Stand-in for the USB-serial driver library's prober: finds the driver for an attached device.
package com.ralritro.usb.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private final ProbeTable table;

    public UsbSerialProber(ProbeTable table) {
        this.table = table;
    }

    /**
     * Knows only devices that present themselves as CDC-ACM (USB class 2).
     */
    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber(null);
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        if (table == null) {
            return device.getDeviceClass() == 2 ? new CdcAcmSerialDriver(device) : null;
        }
        Class<? extends UsbSerialDriver> driverClass = table.findDriver(device.getVendorId(), device.getProductId());
        if (driverClass == null) {
            return null;
        }
        try {
            return driverClass.getConstructor(UsbDevice.class).newInstance(device);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The drivers of all attached devices this prober knows.
     */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) {
                drivers.add(driver);
            }
        }
        return drivers;
    }
}
