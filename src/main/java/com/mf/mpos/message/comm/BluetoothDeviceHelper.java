/*
 * Wraps one Android GATT client for a single remote device and turns its asynchronous callbacks
 * into blocking calls. Each request method first calls beginWait, which clears the shared result
 * and records the caller's method name. It then issues the request and polls awaitResult until a
 * result is set, time runs out or MessageComm.cancelled is raised. GattCallback answers by passing
 * a fixed tag string and a status to setWaitResult, which stores the status only if the tag
 * contains the recorded name; this shared wait state is guarded by lock. Notification bytes skip
 * the wait scheme and are appended to receiveQueue.
 */
package com.mf.mpos.message.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.dorvafen.messaging.MessageComm;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BluetoothDeviceHelper {
    private final String tag = "BluetoothDeviceHelper";
    /**
     * Bytes pushed by characteristic notifications, in arrival order; the callback adds each
     * notification's bytes while holding this queue's monitor.
     */
    public ConcurrentLinkedQueue<Byte> receiveQueue;
    boolean connected;
    /**
     * Name of the method currently waiting, as recorded by beginWait; callbacks compare their tag
     * against it.
     */
    String waitFuncName;
    /**
     * Null while a wait is pending; afterwards it holds a GATT status or state from a callback, or
     * -1 for cancelled, -2 for disconnected, -3 for timed out.
     */
    Object waitResult;
    private Context context;
    private Handler mainHandler;
    private final Handler workerHandler;
    private BluetoothDevice device;
    /**
     * Monitor guarding waitResult and waitFuncName; the zero-length array serves only as a lock
     * object.
     */
    private byte[] lock;

    public BluetoothDeviceHelper(Context context) {
        device = null;
        gattCallback = new GattCallback();
        gatt = null;
        mainHandler = null;
        connected = false;
        waitResult = null;
        waitFuncName = null;
        lock = new byte[0];
        receiveQueue = new ConcurrentLinkedQueue<>();


        this.device = null;
        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());

        // Starts a dedicated looper thread in the constructor, so the handler returned by
        // getWorkerHandler runs posted work off the main thread.
        HandlerThread thread = new HandlerThread("BluetoothDeviceHelper");
        thread.start();
        this.workerHandler = new Handler(thread.getLooper());
    }

    private void sleepQuietly(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void log(String msg) {
        Log.v(tag, msg);
    }

    /**
     * Resolves the address into a BluetoothDevice; this must run before connect, getGatt or
     * isSameDevice, which all dereference the stored device.
     */
    public void setDeviceAddress(String address) {
        BluetoothDevice d = lookupDevice(address);
        this.device = d;
    }

    public Handler getWorkerHandler() {
        return workerHandler;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isSameDevice(BluetoothDevice device) {
        // Exact string comparison of addresses, so addresses differing only in letter case count
        // as different devices.
        return getDevice().getAddress().compareTo(device.getAddress()) == 0;
    }

    /**
     * Asks the system for the GATT connection state of the stored device, independent of the
     * connected flag kept by this class.
     */
    public int getConnectionState() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        int ret = manager.getConnectionState(getDevice(), BluetoothProfile.GATT);
        log("getConnectionState " + ret);
        return ret;
    }

    public boolean isConnected() {
        log("isConnected " + connected);
        return connected;
    }

    /**
     * These three setters store fixed negative codes under lock, ending a wait without a callback
     * status: awaitResult uses timeout and cancel, the connection callback uses disconnected.
     */
    void setWaitTimeout() {
        synchronized (lock) {
            waitResult = -3;
        }
    }

    void setWaitCancelled() {
        synchronized (lock) {
            waitResult = -1;
        }
    }

    void setWaitDisconnected() {
        synchronized (lock) {
            waitResult = -2;
        }
    }

    // 只有 notify 中含有当前等待的方法名时才写入等待结果
    private void setWaitResult(String notify, int newState) {
        synchronized (lock) {
            log(waitFuncName + " setwaitret " + notify + " " + Integer.toString(newState));
            // Example: a wait begun in disconnect records "disconnect", and the connection tag
            // "connect|disconnect" contains it, so the new state is stored; a wait recorded as
            // "readCharacteristic" does not match and keeps its previous value.
            if (waitFuncName != null && notify.indexOf(waitFuncName) != -1) {
                waitResult = newState;
            } else {
                log("setwaitret2 error !!! newState=" + newState + " waitfuncname=" + waitFuncName + " flag=" + notify);
            }
        }
    }

    // 记录发起等待的调用方方法名，回调按该名匹配结果
    void beginWait() {
        synchronized (lock) {
            // Clearing the result here, before the request is sent, means a callback that arrives
            // before awaitResult starts polling is still kept.
            waitResult = null;
            StackTraceElement[] stack = new Exception().getStackTrace();
            // Index 0 of a fresh stack trace is beginWait itself, so index 1 is its caller, e.g.
            // "writeCharacteristic", which matches the tag onCharacteristicWrite passes to
            // setWaitResult.
            waitFuncName = new Exception().getStackTrace()[1].getMethodName();
            // When called through a method named waitret, the name one frame further up is used
            // instead.
            if (waitFuncName.compareTo("waitret") == 0) {
                waitFuncName = stack[2].getMethodName();
            }
            // A trailing '2' is dropped so the name matches the callback tag.
            if (waitFuncName.endsWith("2")) {
                waitFuncName = waitFuncName.substring(0, waitFuncName.length() - 1);
            }
            log(waitFuncName + " waitret begin");
        }
    }

    private Object waitForResult() {
        return awaitResult(1000);
    }

    // returns the wait result, negative on timeout or cancel
    private Object awaitResult(int timeoutMS) {
        // On the main thread no polling happens: the result is forced to 0 and returned at once,
        // so the main looper is never put to sleep here.
        if (isMainThread()) {
            log(waitFuncName + " waitret not end (MainThread!!!)");
            waitResult = 0;
        } else {
            // Polls every 100 ms; with the 1000 ms timeout used by waitForResult, that is about
            // ten checks before giving up.
            long start = System.currentTimeMillis();
            while (true) {
                if (System.currentTimeMillis() - start < timeoutMS && waitResult == null && MessageComm.cancelled == false) {
                    sleepQuietly(100);
                } else {
                    break;
                }
            }
            if (waitResult != null) {
                log(waitFuncName + " waitret end " + waitResult.toString());
            } else {
                // Nothing arrived: cancel is checked before timeout, so the caller sees -1 rather
                // than -3 when MessageComm.cancelled was raised.
                if (MessageComm.cancelled) {
                    log(waitFuncName + " waitret end  cancel");
                    setWaitCancelled();
                } else {
                    log(waitFuncName + " waitret end  timeout");
                    setWaitTimeout();
                }
            }
        }
        return waitResult;
    }

    boolean isMainThread() {
        return (Thread.currentThread().getId() == context.getMainLooper().getThread().getId());
    }

    public BluetoothDevice lookupDevice(String address) {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter ba = bm.getAdapter();

        // getRemoteDevice builds a device object for any well-formed address without contacting
        // it; a malformed address throws IllegalArgumentException.
        BluetoothDevice device = ba.getRemoteDevice(address);

        return device;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean connect() {
        beginWait();
        // Any earlier client is closed first, so this helper holds one GATT connection at a time.
        if (gatt != null) {
            gatt.close();
        }
        // Direct connection over LE transport with autoConnect off; success needs the callback to
        // report STATE_CONNECTED within 5 seconds, otherwise the result is a timeout, cancel or
        // disconnect code and connected stays false.
        gatt = getDevice().connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt != null) {
            log("connectGatt " + getDevice().getAddress());
            Object oret = awaitResult(1000 * 5);
            if (oret != null && (Integer) oret == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
            }
        }
        return isConnected();
    }

    public boolean disconnect() {
        // Only a connected helper waits for the disconnect callback, at most 1 second, and then
        // closes and drops the client whatever the result.
        if (connected) {
            beginWait();
            getGatt().disconnect();
            log("disconnect " + getGatt().getDevice().getAddress());
            awaitResult(1000 * 1);
            getGatt().close();
            gatt = null;
            connected = false;
        }
        return !isConnected();
    }

    public boolean discoverServices() {
        beginWait();
        boolean ret = getGatt().discoverServices();
        if (ret) {
            Object oret = this.awaitResult(1000 * 5);
            // Any status other than GATT_SUCCESS, including the negative timeout, cancel and
            // disconnect codes, makes this return false.
            if ((Integer) oret == BluetoothGatt.GATT_SUCCESS) {
                ret = true;
            } else {
                ret = false;
            }
        }
        log("discoverServices " + ret);
        return ret;
    }

    public BluetoothGattService getService(UUID uuid) {
        BluetoothGattService service = getGatt().getService(uuid);
        // Up to three passes: each pass that still finds no service runs a blocking discovery of
        // up to 5 seconds, and the service is looked up again only at the start of the next pass.
        int count = 3;
        while (service == null && count > 0) {
            service = getGatt().getService(uuid);
            if (service == null) {
                discoverServices();
            }
            count--;
        }

        log("getService " + uuid.toString() + " " + (service != null));
        return service;
    }

    /**
     * Unlike disconnect, this closes at once without waiting for any callback, and does nothing
     * when no client exists.
     */
    public void close() {
        if (gatt == null) {
            return;
        }
        log("close " + gatt.getDevice().getAddress());
        gatt.close();
        gatt = null;
        connected = false;
    }

    public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Only switches local delivery of notifications; the remote side also needs its client
        // configuration descriptor written, e.g. through writeDescriptor, before
        // onCharacteristicChanged fires.
        boolean ret = getGatt().setCharacteristicNotification(characteristic, enable);
        log("setCharacteristicNotification enable " + enable + " ret = " + ret);
        return ret;
    }

    /**
     * Like readDescriptor and readRemoteRssi, the return value only says whether the request was
     * accepted. The callback status is waited for but not returned.
     */
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        beginWait();
        boolean ret = getGatt().writeDescriptor(descriptor);
        log("writeDescriptor " + ret);
        if (ret) {
            waitForResult();
        }
        return ret;
    }

    public boolean readDescriptor(BluetoothGattDescriptor descriptor) {
        beginWait();
        boolean ret = getGatt().readDescriptor(descriptor);
        log("readDescriptor " + ret);
        if (ret) {
            waitForResult();
        }
        return ret;
    }

    public boolean readRemoteRssi() {
        beginWait();
        boolean ret = getGatt().readRemoteRssi();
        log("readRemoteRssi " + ret);
        if (ret) {
            waitForResult();
        }
        return ret;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        beginWait();
        boolean ret = getGatt().readCharacteristic(characteristic);
        log("readCharacteristic " + ret);
        if (ret) {
            Object oret = waitForResult();
            // A callback status other than GATT_SUCCESS, or any negative wait code, turns the
            // accepted request into false; the read value itself is left in the characteristic
            // object.
            if ((Integer) oret == BluetoothGatt.GATT_SUCCESS) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Sends the value already set on the characteristic; true means the request was accepted and
     * the write callback reported GATT_SUCCESS within 1 second.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        beginWait();
        boolean ret = getGatt().writeCharacteristic(characteristic);
        log("writeCharacteristic value=" + toHexString(characteristic.getValue()) + " ret=" + ret);
        if (ret) {
            Object oret = waitForResult();
            if ((Integer) oret == BluetoothGatt.GATT_SUCCESS) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    public BluetoothGatt getGatt() {
        // Lazily creates a client with autoConnect on and a fresh callback when none exists, so
        // requests made before connect start a background connection; a device must already be
        // set.
        if (gatt == null) {
            gattCallback = new GattCallback();
            gatt = getDevice().connectGatt(context, true, gattCallback);
        }
        return gatt;
    }

    /**
     * Writes two uppercase hex digits per byte inside brackets, e.g. {0x0A, 0xFF} with start 0 and
     * end 2 gives "[0AFF]".
     */
    String formatBytes(byte[] array, int start, int end) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = start; i < end - start; i++) {
            sb.append(String.format("%02X", array[i]));
        }
        sb.append("]");

        return sb.toString();
    }

    String toHexString(byte[] array) {
        if (array == null) {
            return "null";
        }
        return formatBytes(array, 0, array.length);
    }

    /**
     * Each callback maps its event to a fixed tag for setWaitResult; a blocked request returns
     * early only when that tag contains the name recorded by beginWait.
     */
    class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            log("onConnectionStateChange status=" + status + " newState=" + newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    log("STATE_CONNECTED");
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    log("STATE_CONNECTING");
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    log("STATE_DISCONNECTED");
                    connected = false;
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    log("STATE_DISCONNECTING");
                    break;
            }
            // A disconnect first stores -2 so any pending wait ends; if the waiter is connect or
            // disconnect, the next call overwrites it with STATE_DISCONNECTED, otherwise -2 stays
            // and, e.g., a pending readCharacteristic returns false.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {// Gatt 返回状态 < 0
                setWaitDisconnected();
            }
            setWaitResult("connect|disconnect", newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            log("onServicesDiscovered status=" + status);
            setWaitResult("discoverServices", status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            log("onCharacteristicRead status = " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log(toHexString(characteristic.getValue()));
            }
            setWaitResult("readCharacteristic", status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            log("onCharacteristicWrite status=" + status);
            setWaitResult("writeCharacteristic", status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            log("onCharacteristicChanged:" + toHexString(characteristic.getValue()));
            byte[] value = characteristic.getValue();

            // The bytes of one notification are added while holding the queue's monitor, so code
            // that also synchronizes on receiveQueue cannot interleave with a partly added
            // notification.
            synchronized (receiveQueue) {
                for (int i = 0; i < value.length; i++) {
                    receiveQueue.add(value[i]);
                }
            }
            log("onCharacteristicChanged: queueData size = " + receiveQueue.size());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            log("onDescriptorRead status=" + status + ":");

            if (status == BluetoothGatt.GATT_SUCCESS) {
                log(toHexString(descriptor.getValue()));
            }

            setWaitResult("readDescriptor", status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            log("onDescriptorWrite status=" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                log(toHexString(descriptor.getValue()));
            }
            setWaitResult("writeDescriptor", status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            log("onReliableWriteCompleted status=" + status);

            // Stored only when the waiting method is named executeReliableWrite.
            setWaitResult("executeReliableWrite", status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            log("onReadRemoteRssi rssi=" + rssi + " status=" + status);

            setWaitResult("readRemoteRssi", status);
        }

    }

    private GattCallback gattCallback;
    private BluetoothGatt gatt;
}
