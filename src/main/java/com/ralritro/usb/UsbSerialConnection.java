/*
 * Finds a supported USB serial device, gets Android's USB permission for it and opens one of its
 * ports for blocking send and receive. The constructor builds an optional probe table and
 * registers a receiver for attach, detach and permission-grant broadcasts. When permission is
 * missing, open stores its callback and returns, and the receiver calls open again after the
 * grant. The opened flag gates setParameters, send and receive; close resets it and the permission
 * state. release ends the object's use by unregistering the receiver.
 */
package com.ralritro.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BasePinPad;
import com.ralritro.usb.driver.CdcAcmSerialDriver;
import com.ralritro.usb.driver.ProbeTable;
import com.ralritro.usb.driver.UsbSerialDriver;
import com.ralritro.usb.driver.UsbSerialPort;
import com.ralritro.usb.driver.UsbSerialProber;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class UsbSerialConnection {
    private static final String LOG_TAG = "USBDevice";
    /**
     * Static, so one switch covers every instance; when it is false, log drops all messages.
     */
    public static boolean debugEnabled = true;

    private Context context;
    private UsbSerialProber prober;
    private UsbSerialPort port;
    private BroadcastReceiver permissionReceiver;
    /**
     * Port index of the latest open, kept so the grant broadcast can reopen the same port.
     */
    private int portIndex = 0;
    /**
     * Callback of an open that is waiting for the permission answer; the grant broadcast takes it
     * and clears it.
     */
    private BasePinPad.OpenPortCallback pendingCallback;
    /**
     * Set only after the port opens and its parameters are applied; setParameters, send, receive
     * and isOwnDevice all check it.
     */
    private boolean opened = false;

    /**
     * Only Unknown lets open defer its callback while it asks for permission; with Requested,
     * Granted or Denied a failed connection goes straight to onOpen(false).
     */
    private enum PermissionState {
        Unknown,
        Requested,
        Granted,
        Denied
    }

    private enum LogLevel {
        INFO,
        WARM,
        ERROR
    }

    public enum DriverType {
        /**
         * Each constant carries the driver class that the constructor adds to the probe table for
         * the keys mapped to it.
         */
        CdcAcm(CdcAcmSerialDriver.class);

        private Class<? extends UsbSerialDriver> mdriverClass;

        DriverType(Class<? extends UsbSerialDriver> driverClass) {
            mdriverClass = driverClass;
        }
    }
    private PermissionState permissionState = PermissionState.Unknown;

    /**
     * WARM maps to Log.w; any level other than INFO and WARM goes to Log.e.
     */
    private static void log(LogLevel level, String msg) {
        if (!debugEnabled)
            return;
        if (level == LogLevel.INFO) {
            Log.i(LOG_TAG, msg);
        } else if (level == LogLevel.WARM) {
            Log.w(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg);
        }
    }

    public UsbSerialConnection(Context appcontext, Map<Pair<Integer, Integer>, DriverType> usbfilter) {
        context = appcontext;
        // A null or empty filter leaves prober null, so open falls back to
        // UsbSerialProber.getDefaultProber().
        if (usbfilter != null && usbfilter.size() > 0) {
            ProbeTable table = new ProbeTable();
            for (Pair<Integer, Integer> key : usbfilter.keySet()) {
                // Each key's first and second values go to addProduct with the driver class of the
                // mapped DriverType; a null value in the map throws here.
                table.addProduct(key.first, key.second, usbfilter.get(key).mdriverClass);
            }
            prober = new UsbSerialProber(table);
        }
        // The context is needed for the receiver, getSystemService and the PendingIntent, so
        // construction fails without one, after the probe table is already built.
        if (context != null) {
            initReceiver();
            registerReceiver();
        } else {
            throw new RuntimeException("content is null");
        }
    }

    void initReceiver() {
        // Creates the receiver only once; later calls keep the existing one.
        if (permissionReceiver == null) {
            permissionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    log(LogLevel.INFO, "TerminalFragment 接收到广播 ====> " + intent.getAction());
                    if (intent.getAction().equals("com.hoho.android.usbserial.GRANT_USB")) {
                        // A missing grant extra counts as Denied.
                        permissionState = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
                                false) ?
                                PermissionState.Granted : PermissionState.Denied;
                        // The open that asked for the permission goes on once it is granted.
                        BasePinPad.OpenPortCallback callback = pendingCallback;
                        // Cleared before use, so each stored callback runs at most once.
                        pendingCallback = null;
                        // A refused permission reports failure to the waiting open.
                        if (callback != null) {
                            try {
                                if (permissionState == PermissionState.Granted) {
                                    // Reopens with the remembered portIndex; the state is now
                                    // Granted, so a null connection there takes the
                                    // immediate-failure branch rather than asking again.
                                    open(portIndex, callback);
                                } else {
                                    callback.onOpen(false);
                                }
                            } catch (Exception e) {
                                // Exceptions from open or from the callback are logged and not
                                // rethrown, so none of them escapes onReceive.
                                log(LogLevel.ERROR, "open after permission failed: " + e.getMessage());
                            }
                        }
                    } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                        // The attach broadcast also sets the state from the grant extra and falls
                        // back to Denied when the extra is absent. Any non-Unknown state keeps
                        // open off the deferred-request branch until close runs.
                        permissionState = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
                                false) ?
                                PermissionState.Granted : PermissionState.Denied;
                    } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // Closes only for the device behind the open port; other detached devices
                        // are ignored.
                        if (isOwnDevice(device)) {
                            close();
                        }
                    }
                }
            };
        }
    }

    void registerReceiver() {
        if (context != null && permissionReceiver != null) {
            IntentFilter broadcastFilter = new IntentFilter();
            broadcastFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            broadcastFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            broadcastFilter.addAction("com.hoho.android.usbserial.GRANT_USB");
            // RECEIVER_NOT_EXPORTED stops other apps from sending to this receiver, while system
            // broadcasts still arrive.
            context.registerReceiver(permissionReceiver, broadcastFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    public void open(int index, BasePinPad.OpenPortCallback callback) throws Exception {
        // A repeat open while the port is open reports success without probing again or changing
        // portIndex.
        if (opened) {
            log(LogLevel.INFO, "is opened, continue");
            callback.onOpen(true);
            return;
        }
        portIndex = index;
        // Probe the attached devices until a supported driver is found.
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbSerialDriver driver = null;
        // driver holds the latest probe result: the first match wins through break, and driver
        // ends null when no device matches.
        for (UsbDevice devie : manager.getDeviceList().values()) {
            log(LogLevel.INFO, "find usb " + String.format(Locale.US,
                    "Vendor %04X, Product %04X", devie.getVendorId(), devie.getProductId()));
            if (prober != null) {
                driver = prober.probeDevice(devie);
            } else {
                driver = UsbSerialProber.getDefaultProber().probeDevice(devie);
            }
            if (driver != null) {
                log(LogLevel.INFO, "find the right usb devices");
                break;
            }
        }
        if (driver == null) {
            log(LogLevel.INFO, "can't find the right devices");
            callback.onOpen(false);
            return;
        }
        // The index must be below the port count; for example, a two-port driver accepts 0 and 1
        // and rejects 2.
        if (driver.getPorts().size() <= index) {
            log(LogLevel.INFO, "usb devices port too big [" + driver.getPorts().size() +
                    ";" + index + "]");
            callback.onOpen(false);
            return;
        }
        port = driver.getPorts().get(index);
        // openDevice returns null when opening fails; the two branches below split that case by
        // permission state.
        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
        // This asks for permission once; the grant broadcast opens the port again. permissionState
        // returns to Unknown only in close, so this branch cannot repeat until then.
        if (connection == null && permissionState == PermissionState.Unknown && !manager.hasPermission(driver.getDevice())) {
            permissionState = PermissionState.Requested;
            pendingCallback = callback;
            // FLAG_MUTABLE lets the system add the grant result and device extras to the
            // broadcast; setPackage keeps delivery inside this app, where the not-exported
            // receiver listens.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.hoho.android.usbserial.GRANT_USB").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
            manager.requestPermission(driver.getDevice(), mPermissionIntent);
            // Returns without calling the callback; the grant broadcast completes the open later.
            return;
        }
        if (connection == null) {
            // pendingCallback is not set here, so a later grant does not reopen the port; this
            // attempt fails now and the caller must call open again.
            permissionState = PermissionState.Requested;
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.hoho.android.usbserial.GRANT_USB").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
            manager.requestPermission(driver.getDevice(), mPermissionIntent);
            if (!manager.hasPermission(driver.getDevice())) {
                log(LogLevel.INFO, "connection failed: permission denied");
            } else {
                log(LogLevel.INFO, "connection failed: open failed");
            }
            callback.onOpen(false);
            return;
        }
        try {
            port.open(connection);
            // Arguments run baud, data bits, stop bits, parity, the same order that setParameters
            // forwards.
            port.setParameters(38400, 8, 1, 0);
            log(LogLevel.INFO, "open success");
            opened = true;
            callback.onOpen(true);
        } catch (Exception e) {
            log(LogLevel.INFO, "e = " + android.util.Log.getStackTraceString(e));
            // Reports the failure, then close drops the half-opened port and resets the permission
            // state.
            callback.onOpen(false);
            close();
        }
    }

    public void close() {
        // Cleared first, so send, receive and setParameters refuse at once even if closing the
        // port throws.
        opened = false;
        try {
            if (port != null) {
                port.close();
                // If port.close throws, port stays set because this assignment is skipped, and the
                // exception is discarded.
                port = null;
            }
        } catch (IOException exception) {

        }
        log(LogLevel.INFO, "closed");
        permissionState = PermissionState.Unknown;
    }

    boolean isOwnDevice(UsbDevice otherDevice) {
        // Matches by the device id of the open port, and returns false whenever the connection is
        // closed, even for its own device.
        if (opened && otherDevice != null) {
            if (port.getDevice().getDeviceId() == otherDevice.getDeviceId()) {
                return true;
            }
        }
        return false;
    }

    public void setParameters(int baud, int dataBit, int parity, int stopBit) {
        if (!opened) {
            log(LogLevel.ERROR, "is not opened , can't set baud");
            return;
        }
        try {
            // Passes stopBit before parity, although this method's own parameter list puts parity
            // first. A failure is only logged and leaves the port open.
            port.setParameters(baud, dataBit, stopBit, parity);
        } catch (IOException e) {
            log(LogLevel.ERROR, "set baud failed: " + e.getMessage());
        }
    }

    public int send(byte[] block, int length) {
        if (!opened) {
            log(LogLevel.ERROR, "is not opened , send failed");
            return -1;
        }
        // Rejects a null block, a length of zero or less, or a length longer than the block; for
        // example, length 12 needs a block of at least 12 bytes.
        if (length <= 0 || block == null || block.length < length) {
            log(LogLevel.ERROR, "send param is error");
            return -2;
        }
        try {
            // Copies just the first length bytes, so write receives an array of exactly that size.
            byte[] sendData = new byte[length];
            System.arraycopy(block, 0, sendData, 0, length);
            // 2000 is the write timeout argument; any exception closes the connection and returns
            // -4.
            port.write(sendData, 2000);
        } catch (Exception e) {
            log(LogLevel.ERROR, "send error ==> " + e.getMessage());
            close();
            return -4;
        }
        // Return codes: 0 sent, -1 not opened, -2 bad arguments, -4 write failed and the
        // connection was closed.
        return 0;
    }

    public int receive(byte[] receiveBlock, int maxExpectedSize) {
        if (!opened) {
            log(LogLevel.ERROR, "is not opened , recv failed");
            return -1;
        }
        if (maxExpectedSize <= 0 || receiveBlock == null || receiveBlock.length < maxExpectedSize) {
            log(LogLevel.ERROR, "recv param is error");
            return -2;
        }
        try {
            byte[] receiveData = new byte[maxExpectedSize];
            // Reads into a temporary array with a timeout argument of 100. For example, with
            // maxExpectedSize 64 and 10 bytes read, the bytes go to receiveBlock[0..9] and 10 is
            // returned.
            int receiveSize = port.read(receiveData, 100);
            if (receiveSize > 0) {
                System.arraycopy(receiveData, 0, receiveBlock, 0, receiveSize);
            }
            // A count of zero or less from read is returned unchanged and leaves receiveBlock
            // untouched; -3 means read threw and the connection was closed.
            return receiveSize;
        } catch (IOException e) {
            log(LogLevel.ERROR, "connection lost: " + e.getMessage());
            close();
            return -3;
        }
    }

    /**
     * Call this only once per instance: only the constructor registers the receiver, and
     * unregisterReceiver throws for a receiver that is not registered.
     */
    public void release() {
        close();
        context.unregisterReceiver(permissionReceiver);
    }
}
