/*
 * Implements the Comm byte channel over the serial device /dev/ttyGS0 through a SerialPortChannel.
 * init creates the channel, whose onDataReceived callback appends every received byte to
 * receivedQueue; read and available drain and measure that queue, and write sends a copy of the
 * requested slice. connect opens the port once and disconnect closes it, with the connected flag
 * tracking which of the two ran last. init must run before connect, disconnect or release, since
 * the channel exists only after it.
 */
package com.mf.mpos.message.comm;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.message.comm.usbserviceport.UsbSerialPortDevice;
import com.mf.mpos.message.comm.usbserviceport.UsbSerialPortThread;
import com.dorvafen.serialport.HexConverter;
import com.dorvafen.serialport.SerialPortChannel;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import serial.SerialData;

public class SerialComm implements Comm {
    private static UsbSerialPortDevice usbPort;
    private final String portTag = "CommSerialPort";
    /**
     * Filled from the channel's callback and drained by read, so it needs a thread-safe queue.
     */
    public ConcurrentLinkedQueue<Byte> receivedQueue = new ConcurrentLinkedQueue<Byte>();
    private SerialPortChannel serialPort;
    private Context context;

    private boolean connected = false;
    private boolean ready = false;
    private final int bufferSize = 64;
    private UsbSerialPortThread portConnection;

    public static UsbSerialPortDevice getUsbPort() {
        return usbPort;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        try {
            serialPort = new SerialPortChannel("/dev/ttyGS0") {
                @Override
                protected void onDataReceived(SerialData new_data) {
                    Log.d(portTag, "onDataReceived: " + HexConverter.toHex(new_data.data));
                    for (int index = 0; index < new_data.data.length; index++) {
                        receivedQueue.add(new_data.data[index]);
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        serialPort.close();
    }

    @Override
    public boolean isConnected() {
        if (connected) {
            return true;
        } else
            return false;
    }

    @Override
    public boolean connect(String settings) {
        Log.d(portTag, "connect:" + settings);
        // A repeated connect returns true without reopening; an IOException from open is rethrown
        // unchecked, so callers get an exception rather than false.
        if (this.isConnected()) //already connected
            return true;
        try {
            serialPort.open();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        connected = true;

        return true;
    }

    @Override
    public void disconnect() {
        try {
            connected = false;
            serialPort.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int write(byte[] in, int off, int len) {
        if (serialPort != null) {
            if (serialPort.isOpen()) {
                // Sends only in[off, off+len) as a new array and reports len; with no channel or a
                // closed port nothing is sent and 0 is returned.
                serialPort.send(Arrays.copyOfRange(in, off, off + len));
                return len;
            }
        }
        return 0;
    }

    @Override
    public int available() {
        if (receivedQueue != null)
            return receivedQueue.size();
        return 0;
    }

    @Override
    public void clearBuffer() {
        if (receivedQueue != null)
            receivedQueue.clear();
    }

    /**
     * Returns at once with whatever is queued, up to maxSize bytes and possibly 0, never waiting
     * for more data; with no channel it returns 0 and leaves the queue untouched.
     */
    @Override
    public int read(byte[] bytes, int offset, int maxSize) {
        if (serialPort != null) {
            int receivedDataLen = 0;
            while (receivedDataLen < maxSize && !this.receivedQueue.isEmpty()) {
                synchronized (this.receivedQueue) {
                    bytes[receivedDataLen + offset] = this.receivedQueue.poll();
                    receivedDataLen++;
                }
            }
            return receivedDataLen;
        }
        return 0;
    }
}
