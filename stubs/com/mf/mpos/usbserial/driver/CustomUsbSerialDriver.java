// Stand-in for the USB serial driver library's CDC-ACM driver (no registry serves the library):
// one port over the device's bulk IN/OUT endpoints, line coding set with the CDC
// SET_LINE_CODING request.
package com.mf.mpos.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CustomUsbSerialDriver implements UsbSerialDriver2 {
    private final UsbDevice device;
    private final UsbSerialPort2 port;

    public CustomUsbSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new AcmPort();
    }

    public static Map<Integer, int[]> getSupportedDevices() {
        return Collections.emptyMap();
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort2> getPorts() {
        return Collections.singletonList(port);
    }

    private class AcmPort implements UsbSerialPort2 {
        private static final int SET_LINE_CODING = 0x20;
        private static final int REQUEST_TYPE_CLASS_OUT = 0x21;
        private UsbDeviceConnection connection;
        private UsbInterface control;
        private UsbInterface data;
        private UsbEndpoint in;
        private UsbEndpoint out;
        private UsbRequest readRequest;

        @Override
        public UsbSerialDriver2 getDriver() {
            return CustomUsbSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) {
                throw new IOException("No connection");
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface itf = device.getInterface(i);
                if (itf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && control == null) {
                    control = itf;
                }
                for (int e = 0; e < itf.getEndpointCount(); e++) {
                    UsbEndpoint ep = itf.getEndpoint(e);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        data = itf;
                        if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                            in = ep;
                        } else {
                            out = ep;
                        }
                    }
                }
            }
            if (data == null || in == null || out == null || !connection.claimInterface(data, true)) {
                throw new IOException("No CDC data interface");
            }
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            if (readRequest != null) {
                readRequest.close();
                readRequest = null;
            }
            if (connection != null) {
                connection.releaseInterface(data);
                connection.close();
                connection = null;
            }
        }

        /**
         * Reads one packet through a queued request on the IN endpoint, as the library does.
         */
        @Override
        public int read(byte[] dest, int timeoutMs) throws IOException {
            UsbDeviceConnection c = connection;
            if (c == null) {
                throw new IOException("Port closed");
            }
            if (readRequest == null) {
                readRequest = new UsbRequest();
                readRequest.initialize(c, in);
            }
            // one request takes one packet of the endpoint
            ByteBuffer buf = ByteBuffer.wrap(dest, 0, Math.min(dest.length, in.getMaxPacketSize()));
            if (!readRequest.queue(buf, buf.remaining())) {
                throw new IOException("Read queue failed");
            }
            if (c.requestWait() == null) {
                throw new IOException("Read failed");
            }
            return buf.position();
        }

        @Override
        public void write(byte[] src, int timeoutMs) throws IOException {
            if (connection == null) {
                throw new IOException("Port closed");
            }
            int done = 0;
            while (done < src.length) {
                int len = Math.min(src.length - done, Math.max(out.getMaxPacketSize(), 64));
                byte[] chunk = new byte[len];
                System.arraycopy(src, done, chunk, 0, len);
                int n = connection.bulkTransfer(out, chunk, len, timeoutMs);
                if (n <= 0) {
                    throw new IOException("Write failed");
                }
                done += n;
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            byte stop = (byte) (stopBits == 1 ? 0 : stopBits == 2 ? 2 : 1);
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    stop, (byte) parity, (byte) dataBits};
            int itf = control == null ? 0 : control.getId();
            connection.controlTransfer(REQUEST_TYPE_CLASS_OUT, SET_LINE_CODING, 0, itf, coding, coding.length, 1000);
        }
    }
}
