/*
 * Runs a USB serial link through the UsbSerialPort2 taken from DeviceManager2, with Android
 * broadcasts driving permission and connection. The constructor requests USB permission for
 * matching devices and registers an attach/detach receiver. initOpen stores a UsbSerialConfig
 * whose product id depends on the device model and connects at once if permission is held;
 * otherwise a permission grant or an attach broadcast calls open later, and a detach closes the
 * port. Reads poll the driver into a byte queue kept between calls until the requested size or a
 * terminator match is present.
 */
package com.torrovik.cardterminal.hal.n5;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.torrovik.utils.logger.Logger;
import com.dorvovan.oaf.apiv3.DeviceManager2;
import com.dorvovan.oaf.apiv3.device.usbserial.UsbSerialPort2;
import com.dorvovan.oaf.apiv3.device.usbserial.UsbSerialConfig;

import java.util.HashMap;
import java.util.Iterator;

/**
 * USB serial link. Connecting happens only in open(), which initOpen (with permission already
 * held) and the permission and attach receivers call, and only after initOpen has set entity.
 */
public class UsbAsSerial extends BaseSerial {

    private final static String ACTION_USB_PERMISSION = "com.dorvovan.usbcdc.USB_PERMISSION";
    private final static String TAG = UsbAsSerial.class.getName();
    /**
     * A device counts as the target only when its vendor id equals this value and its product id
     * equals one of the two ids below.
     */
    private static final int vendoreID = 1659;
    private static final int productID_UN20 = 8963;
    private static final int productID_N5 = 9123;
    /**
     * Sets both the byte queue's capacity and the size of each driver read buffer.
     */
    private static final int MAX_LEN_READ = 4096;

    private UsbManager usbManager;
    private UsbSerialPort2 usbSerial;
    private UsbSerialConfig entity;
    private Context context;
    /**
     * -1 means not connected and 0 is a successful usbSerial.open result; open skips reopening
     * while it is 0, and usb_close(false) sets it back to -1.
     */
    private int usbStatus = -1;
    private com.sdk.common.utils.ByteQueue byteQueueBuffer;
    /**
     * Set once in the constructor from the model name; it decides which product id initOpen puts
     * in the config.
     */
    private boolean isUN20;

    /**
     * Receives the answer to requestPermission from getUsbPermission; a grant calls open, which
     * does nothing until initOpen has set entity.
     */
    private final BroadcastReceiver usbPermissionActionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbAsSerial.ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                    if (intent.getBooleanExtra("permission", false)) {
                        if (usbDevice != null) {
                            Logger.instance().v(TAG, "Permission granted for device: " + usbDevice);
                            UsbAsSerial.this.open();
                        }
                    }
                    else {
                        Logger.instance().e(TAG, "Permission denied for device" + usbDevice);
                    }
                }
            }
        }
    };

    /**
     * Registered by usbFilter. An attach reconnects only when getUsbPermission finds a permitted
     * device, and a detach closes the port but leaves the receivers registered.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.instance().v(TAG, "Receive USB action: " + action);
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)){
                if (UsbAsSerial.this.getUsbPermission()){
                    UsbAsSerial.this.open();
                }
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)){
                UsbAsSerial.this.usb_close(false);
            }
        }
    };

    public UsbAsSerial(Context context){
        this.context = context;
        byteQueueBuffer = new com.sdk.common.utils.ByteQueue(MAX_LEN_READ);
        usbSerial = DeviceManager2.getInstance(context).getUsbSerial();
        isUN20 = DeviceManager2.getInstance(context).getDeviceInfo().getModel().equalsIgnoreCase("UN20");
        getUsbPermission();
        usbFilter();
    }

    /**
     * true only unregisters the attach/detach receiver; false resets usbStatus and closes the port
     * but keeps the receivers.
     */
    private void usb_close(boolean unregisterOnly) {
        Logger.instance().v(TAG, unregisterOnly ? "Unregister USB" : "Close USB");
        if (unregisterOnly){
            try {

                this.context.unregisterReceiver(this.usbReceiver);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            this.usbStatus = -1;
            this.usbSerial.close();
        }
    }

    private void open() {
        if (entity == null) return;
        // A link that is already open (status 0) is left as it is; otherwise open waits 100 ms and
        // stores the driver's open result as the new status.
        if (this.usbStatus != 0) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.usbStatus = this.usbSerial.open(entity, null);
        }

        if (this.usbStatus != 0){
            Logger.instance().e(TAG, "USB connect error");
        } else {
            Logger.instance().v(TAG, "USB connect ok");
        }
    }

    private boolean getUsbPermission() {

        // The permission receiver is registered only while usbManager is null; close clears
        // usbManager, so a later call registers it again.
        if (usbManager == null){
            // Register broadcast to receive USB permission
            this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            this.context.registerReceiver(usbPermissionActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }

        // Get current vendor id and product id
        int productId = 0;
        int vendorId = 0;
        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = devices.values().iterator();
        UsbDevice usbDevice;
        // Returns true at the first matching device that already has permission. Each matching
        // device without permission gets a request, and false follows if none is permitted.
        // Answers arrive later through usbPermissionActionReceiver.
        while (iterator.hasNext()) {
            usbDevice = iterator.next();
            vendorId = usbDevice.getVendorId();
            productId = usbDevice.getProductId();

            if (vendorId != vendoreID){
                continue;
            }
            if (productId == productID_N5 || productId == productID_UN20) {
                if (usbManager.hasPermission(usbDevice)){
                    return true;
                } else {
                    Logger.instance().v(TAG, "No has permission for device: " + usbDevice);
                    // The intent is bound to this package and made mutable so the system can add
                    // the device and permission extras that the receiver reads.
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
                    usbManager.requestPermission(usbDevice, mPermissionIntent);
                }
            }
        }

        return false;
    }

    private void usbFilter() {
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        this.context.registerReceiver(this.usbReceiver, usbFilter, Context.RECEIVER_EXPORTED);
    }

    private boolean isTimeout(long start, int timeout) {
        if (timeout < 0) return false;
        return (System.currentTimeMillis() - start) > (timeout + 20);
    }

    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {
        // Unregisters the attach/detach receiver, closes the port, then removes the permission
        // receiver; with usbManager null, a later getUsbPermission registers that receiver again.
        usb_close(true);
        usb_close(false);
        try {
            this.context.unregisterReceiver(this.usbPermissionActionReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        this.usbManager = null;
    }

    @Override
    public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException {
        if (usbSerial != null){
            usbSerial.write(data, data.length);
        } else {
            throw new SerialHardwareException();
        }
    }

    @Override
    public byte[] read(int timeout, int size, Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        if (usbSerial == null) throw new SerialHardwareException();
        if (timeout < 0) throw new SerialInvalidParamsException();

        long initTime = System.currentTimeMillis();
        while (!isTimeout(initTime, timeout)){
            // Bytes stay in byteQueueBuffer between calls, so data left by an earlier read is
            // checked here before the driver is read again.
            if (byteQueueBuffer.size() >= size){
                return byteQueueBuffer.take(size);
            }

            // Take everything buffered, check for the terminator and put it back if not complete
            if (terminator != null && byteQueueBuffer.size() > 0){
                byte[] data = byteQueueBuffer.takeAll();
                if (terminator.terminate(data)){
                    return data;
                }
                byteQueueBuffer.append(data, 0, data.length);
            }

            byte[] rx_buffer = new byte[MAX_LEN_READ];
            // Each pass reads into a fresh 4096-byte buffer; a zero or negative result adds
            // nothing, and the loop tries again until the deadline.
            int read = usbSerial.read(rx_buffer, rx_buffer.length);
            if (read > 0){
                Logger.instance().d(TAG, "Add to buffer");
                byteQueueBuffer.append(rx_buffer, 0, read);
            }
        }

        // Reaching the deadline throws even when some bytes are queued, and those bytes stay in
        // the queue for the next read.
        throw new SerialTimeoutException();
    }

    @Override
    public byte[] read(int timeout, int size) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return read(timeout, size, null);
    }

    @Override
    public byte[] read(int timeout) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return new byte[0];
    }

    @Override
    public void initPort(Port port) {

    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        if (isUN20){
            // The product id follows the model flag set in the constructor, and the other settings
            // come from the enums' getValue results, parity included, where RSSerial maps parity
            // to a character instead.
            this.entity = new UsbSerialConfig(vendoreID, productID_UN20, baudRate.getValue(), dataBits.getValue(), parity.getValue(), stopBits.getValue());


        } else {
            this.entity = new UsbSerialConfig(vendoreID, productID_N5, baudRate.getValue(), dataBits.getValue(), parity.getValue(), stopBits.getValue());
        }

        // With permission already held, open() is called at once; otherwise it waits for an
        // attach or permission broadcast.
        if (getUsbPermission()) {
            open();
        }
    }
}
