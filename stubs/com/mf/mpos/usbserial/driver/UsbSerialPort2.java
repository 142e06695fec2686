// Stand-in for the USB serial driver library's port interface (no registry serves the library).
package com.mf.mpos.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort2 {
    UsbSerialDriver2 getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /** Reads into dest; returns the bytes read, 0 when none came within timeoutMs. */
    int read(byte[] dest, int timeoutMs) throws IOException;

    void write(byte[] src, int timeoutMs) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;
}
