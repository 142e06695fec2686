// Stand-in for the USB-serial driver library's port: the serial line over one USB interface.
package com.ralritro.usb.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    UsbDevice getDevice();

    UsbSerialDriver getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void write(byte[] data, int timeoutMs) throws IOException;

    /**
     * Waits up to timeoutMs for data; returns the number of bytes read, 0 when none came.
     */
    int read(byte[] buffer, int timeoutMs) throws IOException;

    /**
     * Drops the bytes waiting to be read (purgeRead); written bytes are sent at once, so none wait.
     */
    void purgeHwBuffers(boolean purgeRead, boolean purgeWrite) throws IOException;

    void close() throws IOException;
}
