// Stand-in for the USB-serial driver library's CDC-ACM driver: one serial port per device.
package com.ralritro.usb.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new CdcAcmPort();
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class CdcAcmPort implements UsbSerialPort {
        private UsbPeer peer;
        private int baudRate;

        @Override
        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public UsbSerialDriver getDriver() {
            return CdcAcmSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) {
                throw new IOException("no connection");
            }
            peer = UsbPeer.find(device.getDeviceName());
            if (peer == null) {
                throw new IOException("device does not answer");
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            checkOpen();
            if (baudRate <= 0) {
                throw new IOException("bad baud rate " + baudRate);
            }
            this.baudRate = baudRate;
        }

        @Override
        public void write(byte[] data, int timeoutMs) throws IOException {
            checkOpen();
            peer.receive(data.clone());
        }

        @Override
        public int read(byte[] buffer, int timeoutMs) throws IOException {
            checkOpen();
            return peer.transmit(buffer, timeoutMs);
        }

        @Override
        public void purgeHwBuffers(boolean purgeRead, boolean purgeWrite) throws IOException {
            checkOpen();
            if (purgeRead) {
                byte[] buffer = new byte[64];
                while (peer.transmit(buffer, 0) > 0) {
                    // drop
                }
            }
        }

        @Override
        public void close() throws IOException {
            checkOpen();
            peer = null;
        }

        private void checkOpen() throws IOException {
            if (peer == null) {
                throw new IOException("port not open");
            }
        }
    }
}
