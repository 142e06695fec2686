/*
 * Builds a CommPort over a USB serial adapter. available() finds serial drivers through UsbManager
 * and picks the one matching the given vendor and product ids when more than one is attached. It
 * then opens that driver and applies the serial settings held in the static fields. read and write
 * work only after that succeeds; until then the port field is null and each call returns -1.
 * close() purges the hardware buffers but keeps the port open, while flush() closes port and
 * connection and clears both fields so available() can open them again.
 */
package com.dorvovan.external.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;
import com.ralritro.usb.driver.UsbSerialDriver;
import com.ralritro.usb.driver.UsbSerialPort;
import com.ralritro.usb.driver.UsbSerialProber;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UsbSerialComm {
    /**
     * Defaults shared by every port from createConnection: 115200 baud, 8 data bits, 1 stop bit,
     * parity value 0.
     */
    private static int baudRate = 115200;
    private static int dataBits = 8;
    private static int stopBits = 1;
    private static int parity = 0;

    /**
     * Opens nothing itself; the returned object connects only when available() runs, and a null
     * context gives null instead of a port.
     */
    public static CommPort createConnection(final Context context, final int vid, final int pid) {
        if (context == null) {
            return null;
        }
        return new CommPort() {
            UsbSerialPort port;
            UsbDeviceConnection connection = null;

            @Override
            public int available() {
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                if (usbManager != null) {
                    // The returned list is discarded.
                    usbManager.getDeviceList();
                }
                final List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
                Logger2.log("availableDrivers size = {}", availableDrivers.size());
                // -1 means no serial driver was found; 0 at the end means the port is open and
                // configured.
                if (availableDrivers.isEmpty()) {
                    return -1;
                }

                // Open a connection to the first available driver.
                UsbSerialDriver driver = availableDrivers.get(0);
                UsbDevice device = driver.getDevice();
                // The ids are checked only when several drivers are present: a single driver is
                // used whatever its ids, and if none matches the first one stays chosen.
                if(availableDrivers.size() > 1) {
                    for (int i = 0; i < availableDrivers.size(); i++) {
                        // pid1 holds the product id and pid2 the vendor id, matched against pid
                        // and vid.
                        int pid1 = availableDrivers.get(i).getDevice().getProductId();
                        int pid2 = availableDrivers.get(i).getDevice().getVendorId();
                        String str = String.format(Locale.US, "PID = %04X， VID = %04X", pid1, pid2);
                        Logger2.log(str);
                        if (pid1 == pid && pid2 == vid) {
                            driver = availableDrivers.get(i);
                            device = driver.getDevice();
                            break;
                        }
                    }
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                }
                // openDevice returns null when the device can't be opened, e.g. without USB
                // permission for it.
                connection = usbManager.openDevice(device);
                if (connection == null) {
                    Logger2.log("connection null");
                    return -1;
                }
                Logger2.log("port size = {}", driver.getPorts().size());
                // Only the first port of the driver is used.
                port = driver.getPorts().get(0);

                try {

                    // The static settings are read at this moment, so setSerialParams must run
                    // before available() to take effect.
                    port.open(connection);
                    port.setParameters(baudRate, dataBits, stopBits, parity
                    );

                } catch (IOException | NullPointerException e) {
                    Logger2.log("a null object reference");
                    return -1;
                }
                return 0;
            }

            @Override
            public int write(byte[] data, int dataLen) {
                try {
                    // Reports dataLen as sent once the call returns without error; -1 also covers
                    // a port that available() never opened.
                    port.write(data, dataLen);
                    return dataLen;
                } catch (IOException | NullPointerException e) {
                    Logger2.log("commWrite(byte[], int)' on a null object reference");
                    return -1;
                }
            }

            @Override
            public int read(byte[] data, int timeout) {
                try {
                    // Returns the port's own count, which can be 0; only positive reads are logged
                    // as hex.
                    int ret = port.read(data, timeout);
                    if (ret > 0) {
                        Logger2.log("usb read ret = {} data = {}", ret, ByteUtils2.toHexString(Arrays.copyOf(data, ret)));
                    }
                    return ret;
                } catch (IOException | NullPointerException e) {
                    Logger2.log("commRead(byte[], int)' on a null object reference");
                    return -1;
                }
            }

            @Override
            public void close() {
                if (port == null) {
                    return;
                }
                try {
                    // Discards pending data in both directions but leaves port and connection
                    // open; a driver that can't purge only logs.
                    port.purgeHwBuffers(true, true);
                } catch (IOException | NullPointerException | UnsupportedOperationException e) {
                    Logger2.log("commClearBuffer()' on a null object reference");
                }
            }

            @Override
            public void flush() {
                if (connection == null) {
                    return;
                }
                if (port == null) {
                    return;
                }
                try {
                    port.close();
                    connection.close();
                } catch (IOException | NullPointerException e) {
                    Logger2.log("commClose()' on a null object reference");
                }
                // Both fields are nulled even if closing throws, so a second flush() returns early
                // and later reads or writes return -1 until available() runs again.
                port = null;
                connection = null;

            }
        };
    }

    /**
     * Static, so it changes the settings for every port created here; securityCheck becomes the
     * parity value.
     */
    public static void setSerialParams(int baudRate, int dataBits, int stopBits, int securityCheck) {
        UsbSerialComm.baudRate = baudRate;
        UsbSerialComm.dataBits = dataBits;
        UsbSerialComm.stopBits = stopBits;
        UsbSerialComm.parity = securityCheck;
    }
}
