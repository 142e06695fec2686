// Stand-in for the terminal vendor's serial port (not served by any registry): a loopback port,
// what is sent once the port is open and set up comes back to readData.
package com.android.topwise.topusdkservice.service;

import com.topwise.cloudpos.aidl.serialport.AidlSerialport;

import java.io.ByteArrayOutputStream;

public class SerialPort extends AidlSerialport.Stub {
    private boolean opened;
    private int baudRate;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    @Override
    public synchronized boolean open() {
        opened = true;
        return true;
    }

    @Override
    public synchronized boolean close() {
        opened = false;
        baudRate = 0;
        line.reset();
        return true;
    }

    @Override
    public synchronized boolean init(int baudRate, byte dataBits, byte parity, byte stopBits) {
        if (!opened || baudRate <= 0 || dataBits < 5 || dataBits > 8) return false;
        this.baudRate = baudRate;
        return true;
    }

    /** Returns the number of bytes sent, or -1 when the port is not open and set up. */
    @Override
    public synchronized int sendData(byte[] data, int timeout) {
        if (!opened || baudRate == 0 || data == null) return -1;
        line.write(data, 0, data.length);
        return data.length;
    }

    /** Returns what has come in since the last read (empty when nothing), null when not open. */
    @Override
    public synchronized byte[] readData(int timeout) {
        if (!opened || baudRate == 0) return null;
        byte[] data = line.toByteArray();
        line.reset();
        return data;
    }
}
