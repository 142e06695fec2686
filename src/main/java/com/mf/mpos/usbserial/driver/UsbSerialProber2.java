/*
 * Maps attached USB devices to serial driver objects. A ProbeTable2 holds registered driver
 * classes, and probeDevice asks it for the class matching one UsbDevice and builds an instance
 * reflectively. findAllDrivers repeats this for each device the UsbManager reports, and
 * getDefaultProber supplies a table preloaded with seven driver classes.
 */
package com.mf.mpos.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber2 {

    /**
     * Set once in the constructor and afterwards only read, by probeDevice.
     */
    private final ProbeTable2 probeTable;

    public UsbSerialProber2(ProbeTable2 probeTable) {
        this.probeTable = probeTable;
    }

    public static UsbSerialProber2 getDefaultProber() {
        return new UsbSerialProber2(createDefaultProbeTable());
    }

    /**
     * Builds a new table on each call, so drivers added to one prober's table do not reach
     * another's.
     */
    public static ProbeTable2 createDefaultProbeTable() {
        ProbeTable2 table = new ProbeTable2();

        // 添加驱动
        table.addDriver(UsbDriverA.class);
        table.addDriver(UsbDriverE.class);
        table.addDriver(UsbDriverF.class);
        table.addDriver(UsbDriverI.class);
        table.addDriver(UsbDriverB.class);
        table.addDriver(UsbDriverG.class);
        table.addDriver(UsbDriverC.class);

        return table;
    }

    /**
     * Devices with no matching class are left out, so the list may be empty. A reflection failure
     * on any device propagates and ends the whole scan.
     */
    public List<UsbSerialDriver2> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver2> result = new ArrayList<>();

        for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            UsbSerialDriver2 driver = probeDevice(usbDevice);
            if (driver != null) {
                result.add(driver);
            }
        }

        return result;
    }

    /**
     * Probes a single device for a driver.
     *
     * @param usbDevice the usb device.
     * @return the driver found, or null if none was found.
     */
    public UsbSerialDriver2 probeDevice(UsbDevice usbDevice) {
        Class<? extends UsbSerialDriver2> driverClass = this.probeTable.findDriver(usbDevice);
        if (driverClass != null) {
            // The driver class needs a public constructor taking exactly a UsbDevice. If it has
            // none, or the constructor throws, the checked exception is rethrown inside a
            // RuntimeException instead of returning null.
            try {
                Constructor<? extends UsbSerialDriver2> ctor =
                        driverClass.getConstructor(UsbDevice.class);
                return ctor.newInstance(usbDevice);
            } catch (NoSuchMethodException | IllegalArgumentException | InstantiationException |
                     IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }

        return null;
    }
}
