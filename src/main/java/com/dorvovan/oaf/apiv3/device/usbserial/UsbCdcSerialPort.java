/*
 * Opens a USB CDC serial device through the usb-serial driver library and offers write, buffered
 * read and reset over it. open or openWithIds probes the attached USB devices and picks a port by
 * vendor and product id, or takes the first port when both are 0. It then opens and configures
 * that port and starts a SerialInputOutputManager on a single-thread executor. That manager passes
 * incoming bytes to ioListener, which hands them to the registered SerialDataListener or, when
 * none is set, appends them to a 4096-byte buffer that the read methods drain. The buffer and its
 * length are only touched under this object's monitor, and each open first calls close to stop the
 * reader and release the previous port.
 */
package com.dorvovan.oaf.apiv3.device.usbserial;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.ralritro.usb.driver.CdcAcmSerialDriver;
import com.ralritro.usb.driver.ProbeTable;
import com.ralritro.usb.driver.UsbSerialDriver;
import com.ralritro.usb.driver.UsbSerialPort;
import com.ralritro.usb.driver.UsbSerialProber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import usbutil.HexDump;
import usbutil.SerialInputOutputManager;

public class UsbCdcSerialPort implements UsbSerialPort2 {

    private  static final  String TAG = "usbcdc";
    private UsbManager usbManager;
    private UsbSerialPort port = null;
    private SerialInputOutputManager ioManager;
    /**
     * Single background thread for the reader; submitted tasks run one at a time, so a restarted
     * manager begins running only after the previous task has returned.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    /**
     * Set by open; when non-null, every received chunk goes to it instead of the buffer. close
     * does not clear it, so openWithIds keeps whichever listener the last open set.
     */
    private SerialDataListener listener;
    public UsbCdcSerialPort( Context context) {
        this.context = context;

    }
    /**
     * Holds unread bytes from index 0 up to bufferLength; bytes that arrive when it is full are
     * dropped.
     */
    private volatile  byte[] buffer = new byte[4096];
    private volatile int bufferLength = 0;
    /**
     * Stops the old manager before creating one for the port just opened, so ioManager always
     * refers to the reader of the current port.
     */
    private void  restartIoManager() {
        stopIoManager();
        startIoManager();
    }

    private void  startIoManager() {
        if(port != null) {
            Log.i(TAG, "Starting io manager ..");
            // The manager reads from port on the executor thread and calls ioListener for each
            // chunk or on error.
            ioManager = new SerialInputOutputManager(port, ioListener);
            executor.submit(ioManager);
        }
    }
    private void  stopIoManager() {
        if(ioManager != null) {
            Log.i(TAG, "Stopping io manager ..");
            ioManager.stop();
            ioManager = null;
        }
    }
    /**
     * Its callbacks run on the executor thread, not the caller's.
     */
    private final SerialInputOutputManager.Listener ioListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onRunError(Exception e) {
            Log.d(TAG, "Runner stopped.");
        }
        @Override
        public void onNewData(byte[] data) {
            Log.d(TAG, "new data = " + ByteUtils2.toHexString(data));
            // Reads the field once into a local, so a concurrent open cannot change it between the
            // null check and the call.
            SerialDataListener listener1 = listener;
           if(listener1!=null){
               listener1.onDataReceived(data);
               return;
           }
            // No listener: keep the data until read() is called
            synchronized (UsbCdcSerialPort.this) {
                byte[] target = buffer;
                int offset = bufferLength;
                // Copies only what fits in the free space, and Math.max keeps the count from going
                // negative. For example, with 4090 bytes buffered and a 10-byte chunk, count is 6,
                // 4 bytes are dropped and bufferLength becomes 4096.
                int count = Math.min(data.length, Math.max(target.length - offset, 0));
                if (count < data.length) {
                    Log.w(TAG, "receive buffer full, dropped " + (data.length - count) + " bytes");
                }
                if (count > 0) {
                    System.arraycopy(data,0,target,offset,count);
                    bufferLength = offset + count;
                }
            }
        }
    };
    /**
     * Returns -2 for a null config and -1 when no device or port matches or the device cannot be
     * opened or configured. It returns 0 once the port is open and the reader is running.
     */
    @Override
    public int open(UsbSerialConfig config, SerialDataListener listener) {

        if (config == null) {
            return -2;
        }
        // Releases any open port and stops its reader. This also leaves port null, which the
        // selection loop below relies on to tell whether it found a match.
        close();
        this.listener = listener;
        // "usb" is the value of Context.USB_SERVICE.
        usbManager = (UsbManager)context.getSystemService("usb");
        int vid = config.getVendorId();
        int pid = config.getProductId();
        Log.e("usbcdc", "open input :vid = "+config.getVendorId()+"  pid = "+config.getProductId());

        List<UsbSerialDriver> usbSerialDrivers =
                UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        Logger2.logFormat("usbSerialDrivers.size:{}", new Object[]{Integer.valueOf(usbSerialDrivers.size())});
        boolean isDeviceExists = true;
        // isDeviceExists ends true only if the default prober found a driver whose device has
        // exactly the requested vendor and product id.
        if (usbSerialDrivers.isEmpty()) {
            //说明没有
            isDeviceExists = false;
            Logger2.logFormat("未找到任何USB设备，需要增加USB设备", new Object[0]);
        } else {

            Logger2.logFormat("遍历找到的USB设备，对比是否有需要的VID和PID", new Object[0]);
            isDeviceExists = false;

            for (UsbSerialDriver driver : usbSerialDrivers) {
                if(driver.getDevice().getVendorId() == config.getVendorId() && driver.getDevice().getProductId() == config.getProductId()) {
                    //存在
                    isDeviceExists = true;
                    break;
                }
            }
            if (isDeviceExists) {
                Logger2.logFormat("找到匹配USB设备, 不需要增加USB设备", new Object[0]);
            }
        }
        // When the default prober did not match and at least one id is non-zero, probes again with
        // a table mapping just this vid/pid to the CDC ACM driver. The result replaces the earlier
        // list.
        if (!isDeviceExists && (vid != 0 || pid != 0)) {
            Logger2.logFormat("没有匹配的USB设备，添加USB设备", new Object[0]);
            ProbeTable customTable = new ProbeTable();
            customTable.addProduct(vid, pid, CdcAcmSerialDriver.class);
            usbSerialDrivers = new UsbSerialProber(customTable).findAllDrivers(usbManager);
            Logger2.log("add usb cdc device ");
        }
        Logger2.logFormat("再次 usbSerialDrivers.size:{}", new Object[]{Integer.valueOf(usbSerialDrivers.size())});


       // Empty here means no probe produced any driver.
       if (usbSerialDrivers.isEmpty()) {
            Log.e(TAG, "find device failed");
            return -1;
        } else {
            // Flattens every driver's ports into one list, so a single loop can pick the port.
            List<UsbSerialPort> allPorts = new ArrayList();

            Iterator iterator = usbSerialDrivers.iterator();

            while(iterator.hasNext()) {
                UsbSerialDriver driver = (UsbSerialDriver)iterator.next();
                Integer vid1 = driver.getDevice().getVendorId();
                Integer pid1 = driver.getDevice().getProductId();
                Logger2.logFormat("driver vid:{} pid:{}", new Object[]{vid1, pid1});
                List<UsbSerialPort> ports = driver.getPorts();
                Log.d(TAG, String.format("**** %s: %s port%s", driver, ports.size(), ports.size() == 1?"":"s"));
                allPorts.addAll(ports);
            }

            iterator = allPorts.iterator();

            // The outer loop runs only once, because both branches after the inner loop return.
            while(true) {
                while(iterator.hasNext()) {
                    UsbSerialPort port1 = (UsbSerialPort)iterator.next();
                    UsbDevice device = port1.getDriver().getDevice();
                    Log.e(TAG, "usb debice:vid = "+device.getVendorId()+"  pid = "+device.getProductId());
                    // Both ids 0 means no filter, so the first port found is taken. The short
                    // casts only shape the hex strings that are logged.
                    if (vid == 0 && pid == 0) {
                        String vidpid = HexDump.toHexString((short)device.getVendorId());
                        String pidpid = HexDump.toHexString((short)device.getProductId());
                        Log.e(TAG, "vid = "+vidpid+"  pid = "+pidpid);
                        this.port = port1;
                        break;
                    }

                    // Otherwise only a port whose device has both ids equal is taken, and the
                    // first such port wins.
                    if (device.getVendorId() == vid && device.getProductId() == pid) {
                        this.port = port1;
                        break;
                    }
                }
                if(this.port!= null) {
                    Log.e(TAG, "mUsbPort :"+port.getDriver().getDevice());
                    // openDevice returns null when the device cannot be opened; the port is then
                    // cleared and -1 returned.
                    UsbDeviceConnection connection = usbManager.openDevice(this.port.getDriver().getDevice());
                    if (connection == null) {
                        this.port = null;
                        Log.e(TAG, "connect device failed");
                        return -1;
                    }
                    // Opening and configuring share one failure path: on IOException the port is
                    // closed quietly and cleared, so later write calls see no port.
                    try {
                        this.port.open(connection);
                        // The driver receives the values in the order baud, data bits, stop bits,
                        // parity.
                        port.setParameters(config.getBaudRate(), config.getDataBits(), config.getStopBits(), config.getParity());
                    } catch (IOException e) {
                        Log.e(TAG, "Error setting up device: " + e.getMessage(), e);
                        try {
                            port.close();
                        } catch (IOException ignored) {
                        }

                        this.port = null;
                        Log.e(TAG, "Opening device failed");
                        return -1;
                    }
                    // Reading starts only after the port is open and configured.
                    restartIoManager();
                    return 0;

                }
                else
                {
                    Log.e(TAG,"no device: ");
                    return -1;
                }

            }
        }

    }

    @Override
    public int close() {
        // Stops the reader before closing the port it reads from. Always returns 0, also when
        // nothing was open.
        stopIoManager();
        Log.d(TAG,"usb close");
        if (this.port  !=null) {
            try {
                port.close();
            } catch (IOException ignored) {
            }

            this.port = null;
        }
        return 0;
    }

    @Override
    public int write(byte[] data, int timeout) {
        int res = 0;
        if (port != null && data != null) {
            try {
                port.write(data,1000);
            } catch (IOException e) {
                Log.e(TAG, "send error " + e.getMessage(), e);
                res = -1;
            }
        }else {
            res = -1;
        }

        return res;
    }

    @Override
    public synchronized int read(byte[] data, int length) {
        int res = -1;

        // Returns -1 when nothing is buffered. Otherwise it copies and returns min(count, length)
        // bytes; the rest stay buffered for the next read. For example, with 10 buffered and
        // length 4, it copies 4, returns 4 and keeps 6.
        if(bufferLength!=0){
            res = Math.min(bufferLength,length);
            System.arraycopy(buffer,0,data,0,res);
            bufferLength -= res;
            // Shifts the unread tail to index 0, so the buffer keeps starting at the oldest unread
            // byte.
            System.arraycopy(buffer,res,buffer,0,bufferLength);

        }

        return res;

    }

    @Override
    public synchronized void reset() {
        bufferLength = 0;
        buffer = new byte[4096];
    }

    /**
     * Follows the same selection and open sequence as open, but takes ids and line settings
     * directly and has no null-config check. It returns -1 on any failure and 0 on success.
     */
    public int openWithIds(int vid, int pid, int baudRate, int dataBit, int stopBit ,int parity) {
        close();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Log.e(TAG, "open input :vid = " + vid + "  pid = " + pid);

        List<UsbSerialDriver> usbSerialDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        // Unlike open, the CDC ACM probe table is used only when the default prober finds no
        // driver at all, not when it finds drivers only for other devices.
        if (usbSerialDrivers.isEmpty()) {
            ProbeTable customTable = new ProbeTable();
            customTable.addProduct(vid, pid, CdcAcmSerialDriver.class);
            usbSerialDrivers = new UsbSerialProber(customTable).findAllDrivers(usbManager);
            Log.e(TAG, "add usb cdc device");
        }

        if (usbSerialDrivers.isEmpty()) {
            Log.e(TAG, "find device failed");
            return -1;
        }

        List<UsbSerialPort> allPorts = new ArrayList<>();
        for (UsbSerialDriver driver : usbSerialDrivers) {
            List<UsbSerialPort> ports = driver.getPorts();
            Log.d(TAG, String.format("**** %s: %s port%s", driver, ports.size(), ports.size() == 1 ? "" : "s"));
            allPorts.addAll(ports);
        }

        // Same rule as open: both ids 0 takes the first port, otherwise it takes the first port
        // whose device matches both ids.
        for (UsbSerialPort port1 : allPorts) {
            UsbDevice device = port1.getDriver().getDevice();
            Log.e(TAG, "usb debice:vid = " + device.getVendorId() + "  pid = " + device.getProductId());
            if (vid == 0 && pid == 0) {
                String vidpid = HexDump.toHexString((short) device.getVendorId());
                String pidpid = HexDump.toHexString((short) device.getProductId());
                Log.e(TAG, "vid = " + vidpid + "  pid = " + pidpid);
                port = port1;
                break;
            }

            if (device.getVendorId() == vid && device.getProductId() == pid) {
                port = port1;
                break;
            }
        }

        // close above cleared port, so non-null means the loop picked one.
        if(this.port!= null) {
            Log.e(TAG, "mUsbPort :" + port.getDriver().getDevice());
            UsbDeviceConnection connection = usbManager.openDevice(this.port.getDriver().getDevice());
            if (connection == null) {
                this.port = null;
                Log.e(TAG, "connect device failed");
                return -1;
            }
            try {
                this.port.open(connection);
                port.setParameters(baudRate, dataBit, stopBit, parity);
            } catch (IOException e) {
                Log.e(TAG, "Error setting up device: " + e.getMessage(), e);
                try {
                    port.close();
                } catch (IOException ignored) {
                }
                this.port = null;
                Log.e(TAG, "Opening device failed");
                return -1;
            }
            // Reading starts only after a successful open and setParameters.
            restartIoManager();
            return 0;

        }else{
            Log.e(TAG, "no device: ");
            return -1;
        }

    }

    /**
     * Behaves like write(data, timeout): 0 on success, -1 on a null port or data, or on
     * IOException.
     */
    public int write(byte[] data) {
        int res = 0;
        if (port != null && data != null) {
            try {
                port.write(data, 1000);
            } catch (IOException e) {
                Log.e(TAG, "send error " + e.getMessage(), e);
                res = -1;
            }
        } else {
            res = -1;
        }

        return res;
    }

    /**
     * Takes the count limit from rData.length instead of a separate argument, and drains the same
     * buffer under the same monitor as read(data, length).
     */
    public synchronized int read(byte[] rData) {
        int res = 0;
        // Returns 0 when empty. Only the bytes that fit in rData are copied and counted; the rest
        // stay buffered.
        if (bufferLength != 0) {
            res = Math.min(bufferLength, rData.length);
            System.arraycopy(buffer, 0, rData, 0, res);
            bufferLength -= res;
            System.arraycopy(buffer, res, buffer, 0, bufferLength);
        }

        return res;

    }
}
