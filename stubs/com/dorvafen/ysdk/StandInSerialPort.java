// Stand-in for a serial port of the vendor's device service (package com.dorvafen.ysdk): what the
// peer (the cash register) sends waits in the port until read; what the terminal writes is kept
// for the peer.
package com.dorvafen.ysdk;

import com.dorvafen.yapi.device.serialport.SerialPort;

import java.io.ByteArrayOutputStream;

public class StandInSerialPort extends SerialPort.SerialPortStub {
    private final ByteArrayOutputStream fromPeer = new ByteArrayOutputStream();
    private final ByteArrayOutputStream toPeer = new ByteArrayOutputStream();
    private boolean open;
    private int baudRate;

    @Override
    public synchronized int configure(int baudRate, int dataBits, int stopBits, int parity) {
        if (baudRate <= 0) return -1;
        this.baudRate = baudRate;
        open = true;
        return 0;
    }

    @Override
    public synchronized void flush() {
        fromPeer.reset();
    }

    @Override
    public synchronized void close() {
        open = false;
    }

    @Override
    public synchronized int write(byte[] data, int length, int timeout) {
        if (!open) return -1;
        toPeer.write(data, 0, length);
        return 0;
    }

    @Override
    public synchronized int read(byte[] buffer, int length, int timeout) {
        if (!open) return -1;
        byte[] pending = fromPeer.toByteArray();
        int count = Math.min(length, pending.length);
        System.arraycopy(pending, 0, buffer, 0, count);
        fromPeer.reset();
        fromPeer.write(pending, count, pending.length - count);
        return count;
    }

    public synchronized int getBaudRate() {
        return baudRate;
    }

    public synchronized void sendFromPeer(byte[] data) {
        fromPeer.write(data, 0, data.length);
    }

    public synchronized byte[] takeWritten() {
        byte[] written = toPeer.toByteArray();
        toPeer.reset();
        return written;
    }
}
