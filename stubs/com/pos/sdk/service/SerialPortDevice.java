// Stand-in for the serial port of the terminal's device service; the far end of the cable is
// reached through send and received.
package com.pos.sdk.service;

import android.os.Bundle;

import com.pos.sdk.serialport.ISerialPort;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Bytes written while open go to the cable; bytes the far end sends wait until read.
 */
public class SerialPortDevice extends ISerialPort.SerialPortStub {
    private final ByteArrayOutputStream toCable = new ByteArrayOutputStream();
    private byte[] fromCable = new byte[0];
    private boolean open;
    private int baudRate;

    @Override
    public synchronized boolean open(int baudRate, Bundle params) {
        if (baudRate <= 0 || params == null) {
            return false;
        }
        this.baudRate = baudRate;
        open = true;
        return true;
    }

    @Override
    public synchronized boolean close() {
        boolean wasOpen = open;
        open = false;
        return wasOpen;
    }

    @Override
    public synchronized boolean write(byte[] data) {
        if (!open || data == null) {
            return false;
        }
        toCable.write(data, 0, data.length);
        return true;
    }

    @Override
    public synchronized byte[] read(int length, int timeout) throws android.os.RemoteException {
        long end = System.currentTimeMillis() + Math.max(timeout, 0);
        while (open && fromCable.length == 0 && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (!open) {
            return null;
        }
        int count = Math.min(length, fromCable.length);
        byte[] out = Arrays.copyOf(fromCable, count);
        fromCable = Arrays.copyOfRange(fromCable, count, fromCable.length);
        return out;
    }

    public synchronized void send(byte[] data) {
        byte[] joined = Arrays.copyOf(fromCable, fromCable.length + data.length);
        System.arraycopy(data, 0, joined, fromCable.length, data.length);
        fromCable = joined;
        notifyAll();
    }

    public synchronized byte[] received() {
        return toCable.toByteArray();
    }

    public synchronized int getBaudRate() {
        return baudRate;
    }
}
