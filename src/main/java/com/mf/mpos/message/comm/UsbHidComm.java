/*
 * Implements the Comm byte-stream interface over a USB HID device. connect finds the device
 * through UsbHidDevice.find with two fixed ids and the given address, opens it, and blocks on a
 * latch until the open callback reports success or failure; success starts a fresh UsbHidSession.
 * write splits outgoing bytes into 64-byte reports sent to the device, while available, read and
 * clearBuffer work on the session's dataQueue of received bytes. init must supply the context
 * before connect, and the device handle is static, so all instances share it.
 */
package com.mf.mpos.message.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.dorvafen.usb.UsbHidDevice;
import com.dorvafen.usb.UsbHidDeviceCallback;
import com.dorvafen.usb.UsbHidSession;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class UsbHidComm implements Comm {
    private final String tag = "CommUsbHid";
    /**
     * Static, so every instance and getHidDevice see the same open device, and one instance's
     * disconnect clears it for all.
     */
    private static UsbHidDevice hidDevice;
    private UsbHidSession session;
    private Context context;
    /**
     * Size in bytes of each report sent by write.
     */
    private final int packetSize = 64;
    private boolean connected = false;
    private BroadcastReceiver receiver;

    public static UsbHidDevice getHidDevice() {
        return hidDevice;
    }

    /**
     * Exceptions from unregistering, such as for a receiver that was never registered, are only
     * logged; the reference is cleared in every case.
     */
    private void unregisterUsbReceiver() {
        Log.d(tag, "unregisterReceiver");
        if (receiver != null)
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(tag, e.getMessage());
            }
        receiver = null;
    }

    /**
     * Listens for USB attach and detach broadcasts through UsbReceiver; a registration failure is
     * logged, not thrown.
     */
    private void registerUsbReceiver() {
        try {
            IntentFilter usbFilter = new IntentFilter();
            usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            receiver = new UsbReceiver();
            context.registerReceiver(receiver, usbFilter);
        } catch (Exception e) {
            Log.w(tag, e.getMessage());
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isConnected() {
        if (hidDevice == null || !connected) {
            return false;
        }
        return true;
    }

    @Override
    public boolean connect(String deviceAddr) {
        Log.d(tag, "connect:" + deviceAddr);
        // Returns early when already connected, so a second connect keeps the existing device and
        // session.
        if (isConnected()) {
            return true;
        }
        hidDevice = null;
        // A null result means no matching device, and connect then returns without opening
        // anything.
        hidDevice = UsbHidDevice.find(context, (int) 0x15b0, (int) 0xa500, deviceAddr);
        if (hidDevice != null) {
            // latch.await has no timeout, so connect blocks until one of the two callbacks runs;
            // an interrupt ends the wait and returns whatever connected holds.
            final CountDownLatch latch = new CountDownLatch(1);
            hidDevice.open(context, new UsbHidDeviceCallback() {
                @Override
                public void onConnectFailed(UsbHidDevice hidDevice) {
                    Log.d(tag, "onUsbHidDeviceConnectFailed");
                    connected = false;
                    latch.countDown();
                }

                @Override
                public void onConnected(UsbHidDevice hidDevice) {
                    Log.d(tag, "onUsbHidDeviceConnected");
                    // A leftover session is stopped before the new one starts, so a single session
                    // feeds dataQueue.
                    if (session != null) {
                        session.stop();
                        session = null;
                    }

                    session = new UsbHidSession();
                    session.start();
                    connected = true;
                    latch.countDown();
                    Log.d(tag, "open sucess: ");
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return connected;
    }

    @Override
    public void disconnect() {
        try {
            // The flag is cleared first, so isConnected reports false even if stopping or closing
            // fails partway.
            connected = false;
            if (session != null) {
                session.stop();
                session = null;
            }
            if (hidDevice != null) {
                hidDevice.close();
            }
            hidDevice = null;
            Log.d(tag, "disconnect ");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int write(byte[] msg, int index, int len) {
        if (hidDevice != null) {
            // Number of 64-byte reports, rounded up: len 130 gives 130 / 64 = 2 with remainder 2,
            // so 3 reports from a 192-byte buffer; len 0 sends nothing.
            int packetSize = len / this.packetSize;
            if (len % this.packetSize != 0) {
                packetSize++;
            }
            byte[] sendData = new byte[packetSize * this.packetSize];
            Arrays.fill(sendData, (byte) 0);
            System.arraycopy(msg, index, sendData, 0, len);
            Log.d(tag, "CommUsbHid packetSize:" + packetSize);
            Log.d(tag, "CommUsbHid index:" + index);
            Log.d(tag, "CommUsbHid len:" + len);
            for (int i = 0; i < packetSize; i++) {
                // Each report is exactly 64 bytes of sendData, which holds msg from offset index.
                // sendData is zero-filled past len, so the last report is padded.
                byte[] data = Arrays.copyOfRange(sendData, i * this.packetSize, (i + 1) * this.packetSize);

                hidDevice.write(data, this.packetSize);
                Log.d(tag, "send: " + data.toString());
            }
            // Returns len as given; the results of the individual hidDevice.write calls are not
            // checked.
            return len;
        }
        return 0;
    }

    @Override
    public int available() {
        if (session != null && session.dataQueue != null) {
            return session.dataQueue.size();
        } else return 0;
    }

    @Override
    public void clearBuffer() {
        if (session != null && session.dataQueue != null) {
            session.dataQueue.clear();
        }
    }

    @Override
    public int read(byte[] msg, int index, int len) {
        int reString = 0;
        if (hidDevice != null && session != null) {
            // Copies at most len bytes into msg starting at index and stops early once the queue
            // is empty, returning the count copied, e.g. 3 when only 3 bytes are queued.
            for (int i = 0; i < len; i++) {
                if (session.dataQueue.isEmpty())
                    break;
                // Each poll holds the queue's monitor, and a null from poll also ends the loop in
                // case the queue emptied after the isEmpty check.
                synchronized (session.dataQueue) {

                    Byte b = session.dataQueue.poll();
                    if (b == null)
                        break;
                    msg[i + index] = b;
                    reString++;
                }
            }
            return reString;
        } else return 0;
    }

    /**
     * 事件监听
     *
     */
    protected class UsbReceiver extends BroadcastReceiver {

        /**
         * Only logs attach and detach events; the detached case falls through to default and
         * changes no state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    Log.d(tag, "USBReceiver:android.hardware.usb.action.USB_DEVICE_ATTACHED");
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    Log.d(tag, "USBReceiver:android.hardware.usb.action.USB_DEVICE_DETACHED");
                default:
                    break;
            }
        }
    }

}
