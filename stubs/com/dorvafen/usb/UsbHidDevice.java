// Stand-in for the vendor USB HID library's device (no registry serves the library): finds the
// device by vendor and product id (and device name, when one is given) among the attached ones,
// opens it, claims its first interface and moves reports over its interrupt endpoints.
package com.dorvafen.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

public class UsbHidDevice {
    private static final int TIMEOUT_MS = 1000;

    private final UsbManager usbManager;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint in;
    private UsbEndpoint out;

    private UsbHidDevice(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    public static UsbHidDevice find(Context context, int vendorId, int productId, String deviceName) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return null;
        }
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getVendorId() == vendorId && d.getProductId() == productId
                    && (deviceName == null || deviceName.isEmpty() || deviceName.equals(d.getDeviceName()))) {
                return new UsbHidDevice(manager, d);
            }
        }
        return null;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public void open(Context context, UsbHidDeviceCallback callback) {
        if (!usbManager.hasPermission(device) || device.getInterfaceCount() == 0) {
            callback.onConnectFailed(this);
            return;
        }
        usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint e = usbInterface.getEndpoint(i);
            if (e.getDirection() == UsbConstants.USB_DIR_IN) {
                in = e;
            } else {
                out = e;
            }
        }
        connection = usbManager.openDevice(device);
        if (connection == null || in == null || out == null || !connection.claimInterface(usbInterface, true)) {
            callback.onConnectFailed(this);
            return;
        }
        UsbHidSession.device = this;
        callback.onConnected(this);
    }

    /** Sends data as one report of reportSize bytes, filled with zeros. */
    public int write(byte[] data, int reportSize) {
        byte[] report = Arrays.copyOf(data, reportSize);
        return connection == null ? -1 : connection.bulkTransfer(out, report, reportSize, TIMEOUT_MS);
    }

    /** Reads one report into buf; returns the bytes read, or a negative value. */
    public int read(byte[] buf) {
        return connection == null ? -1 : connection.bulkTransfer(in, buf, buf.length, TIMEOUT_MS);
    }

    public void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        if (UsbHidSession.device == this) {
            UsbHidSession.device = null;
        }
    }
}
