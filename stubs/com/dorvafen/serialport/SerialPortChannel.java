// Stand-in for the vendor serial-port library's channel (no registry serves the library): opens
// the tty device file, hands each chunk read to onDataReceived on a reader thread, and writes
// with send.
package com.dorvafen.serialport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import serial.SerialData;

public abstract class SerialPortChannel {
    private final String path;
    private FileInputStream in;
    private FileOutputStream out;
    private Thread reader;
    private volatile boolean open;

    public SerialPortChannel(String path) {
        this.path = path;
    }

    protected abstract void onDataReceived(SerialData data);

    public void open() throws IOException {
        in = new FileInputStream(path);
        out = new FileOutputStream(path);
        open = true;
        reader = new Thread(() -> {
            byte[] buf = new byte[512];
            while (open) {
                try {
                    int n = in.read(buf);
                    if (n < 0) {
                        break;
                    }
                    if (n > 0) {
                        onDataReceived(new SerialData(Arrays.copyOf(buf, n)));
                    }
                } catch (IOException e) {
                    break;
                }
            }
        }, "SerialPortChannel");
        reader.start();
    }

    public boolean isOpen() {
        return open;
    }

    public void send(byte[] data) {
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public void close() {
        open = false;
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
    }
}
