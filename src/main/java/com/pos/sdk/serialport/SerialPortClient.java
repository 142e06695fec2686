package com.pos.sdk.serialport;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Objects;

/**
 * Wraps ISerialPort. A RemoteException is printed and turned into false or -1.
 */
public class SerialPortClient {
    private final ISerialPort port;

    public SerialPortClient(ISerialPort port) {
        this.port = Objects.requireNonNull(port);
    }

    /**
     * params carries TAG_DATA_BITS, TAG_CHECK_BITS and TAG_STOP_BITS as bytes.
     */
    public boolean open(int baudRate, Bundle params) {
        try {
            return port.open(baudRate, params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean close() {
        try {
            return port.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean write(byte[] data) {
        try {
            return port.write(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Waits up to timeout milliseconds and copies what arrived, at most buffer.length bytes, into
     * buffer. Returns the number of bytes copied, or -1 when the call failed.
     */
    public int read(byte[] buffer, int timeout) {
        try {
            byte[] data = port.read(buffer.length, timeout);
            if (data == null) {
                return -1;
            }
            int count = Math.min(data.length, buffer.length);
            System.arraycopy(data, 0, buffer, 0, count);
            return count;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
