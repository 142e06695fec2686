/*
 * Implements the Comm byte channel over a Bluetooth socket to one device, chosen by MAC address or
 * by name. init posts registration of a broadcast receiver to the main looper. That receiver
 * records discovered names, reports the target appearing or dropping to the Controller listeners,
 * and sets the disconnected flag. connect parses the settings, resolves the "mac" entry to an
 * address, opens the socket and starts a ConnectedThread that copies incoming bytes into a queue.
 * read and available drain that queue, write goes straight to the socket's output stream, and
 * disconnect closes the streams, the socket and the reader thread.
 */
package com.mf.mpos.message.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.DeviceAudioProfile;
import com.mf.mpos.util.ByteUtils3;
import com.dorvafen.messaging.MessageComm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BluetoothComm implements Comm {
    BluetoothReceiver receiver;
    /**
     * Loop flag of the reader thread, shared by every ConnectedThread: start sets it and stop
     * clears it, and run leaves its loop once it sees false after the current blocking read
     * returns.
     */
    boolean reading;
    Context context;
    private final String logTag = "CommBlue";
    private BluetoothDevice bluetoothDevice = null;
    private BluetoothSocket socket = null;
    /**
     * Time of the last failed socket connect or of the last disconnect that found a socket;
     * connect sleeps 2 s when called within 2 s of it.
     */
    private long lastAttemptTime = 0;
    /**
     * Written by the receiver on the main thread and polled by findAddressByName on the caller's
     * thread, so both lock the map itself; a repeated name keeps the last address seen.
     */
    private HashMap<String, String> nameToAddress = new HashMap<>();
    ConnectedThread connectedThread = null;
    /**
     * Set by the receiver when a discovered device has the same address as the current connect
     * target.
     */
    boolean targetFound = false;
    /**
     * Starts true; connectSocket clears it on success, and an ACL disconnect of the target or a
     * failed read sets it again, so isConnected needs both a socket and this flag false.
     */
    boolean disconnected = true;

    class BluetoothReceiver extends BroadcastReceiver {
        BluetoothReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    Log.v(logTag, "### BT BluetoothDevice.ACTION_FOUND ##");
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (btDevice != null) {
                        Log.v(logTag, "Name : " + btDevice.getName() + " Address: " + btDevice.getAddress());
                        synchronized (nameToAddress) {
                            nameToAddress.put(btDevice.getName(), btDevice.getAddress());
                        }
                        String addrs = "";
                        if (bluetoothDevice != null) {
                            addrs = bluetoothDevice.getAddress();
                        }
                        // A discovered device with the connect target's address counts as the
                        // target and is reported plugged in through the Controller's plugin
                        // listener.
                        if (btDevice.getAddress().equals(addrs)) {
                            targetFound = true;
                            Controller.pluginListener.onPlugin(btDevice.getAddress());
                        }
                        // Only devices whose name starts with "MP-" reach the device listener, and
                        // only when one is set; unnamed devices are skipped.
                        if (Controller.deviceListener != null
                                && btDevice.getName() != null && btDevice.getName().startsWith("MP-"))
                            Controller.deviceListener.onDeviceFound(btDevice);
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    Log.d(logTag, ">>>BluetoothDevice.ACTION_ACL_DISCONNECTED");
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String addrs = "";
                    if (bluetoothDevice != null) {
                        addrs = bluetoothDevice.getAddress();
                    }
                    Log.d(logTag, "btDevice.getAddress():" + btDevice.getAddress());
                    Log.d(logTag, "addrs:" + addrs);
                    // Only a dropped link to the current target is reported as plugged out;
                    // disconnects of other devices change nothing.
                    if (btDevice.getAddress().equals(addrs)){
                        disconnected = true;
                        Controller.pluginListener.onPlugout(btDevice.getAddress());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the MAC address of a device with this exact name, first from the bonded list, then
     * by running discovery and polling the receiver-filled map every 100 ms. One budget of 100
     * polls, about 10 s, covers both waiting for the adapter to enable and scanning, so a slow
     * enable shortens the scan. Returns null on timeout or when MessageComm.cancelled is set.
     */
    private String findAddressByName(String blueName) {
        Log.d(logTag, "bluenametoblueMac");

        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        int retry = 100;
        if (!mBtAdapter.isEnabled()) {
            mBtAdapter.enable();
        }
        // enable() is asynchronous; waiting for it uses the same poll budget as the scan.
        while (!mBtAdapter.isEnabled() && retry > 0 && !MessageComm.cancelled) {
            --retry;
            ByteUtils3.sleepQuietly(100);
        }

        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            String btName = device.getName();
            if (blueName.equals(btName)) {
                return device.getAddress();
            }
        }

        mBtAdapter.startDiscovery();
        // Drops names from earlier scans so that only results of this discovery can match.
        synchronized (nameToAddress) {
            nameToAddress.clear();
        }
        while (retry > 0 && !MessageComm.cancelled) {
            try {
                synchronized (nameToAddress) {
                    if (nameToAddress.containsKey(blueName)) {
                        // Discovery is stopped before returning so it is not still running when
                        // the socket connects.
                        mBtAdapter.cancelDiscovery();
                        return nameToAddress.get(blueName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            --retry;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mBtAdapter.cancelDiscovery();
        Log.v(logTag, "blueName to blueMac " + blueName);
        return null;
    }

    /**
     * Calls the cancelBondProcess method of btClass on the device through reflection and returns
     * its boolean result; if btClass has no such public method, getMethod throws to the caller.
     */
    public static boolean cancelBond(Class btClass, BluetoothDevice device)
            throws Exception {
        Method cancelBondMethod = btClass.getMethod("cancelBondProcess");
        return (Boolean) cancelBondMethod.invoke(device);
    }

    /**
     * A 17-character string with colons at indexes 2, 5, 8 and 11, such as 00:11:22:33:44:55, is
     * returned unchanged as an address; the hex digits are not checked. Anything else is looked up
     * as a device name, which can block for about 10 s and yields null when no device with that
     * name turns up.
     */
    String resolveAddress(String addressOrDeviceName) {
        if (addressOrDeviceName.length() == 17
                && addressOrDeviceName.charAt(2) == ':'
                && addressOrDeviceName.charAt(5) == ':'
                && addressOrDeviceName.charAt(8) == ':'
                && addressOrDeviceName.charAt(11) == ':')
            return addressOrDeviceName;

        String addr = findAddressByName(addressOrDeviceName);
        if (addr == null)
            Log.w(logTag, "bluename not found " + addressOrDeviceName);
        return addr;
    }

    @Override
    public boolean connect(String settings) {
        Log.d("CommBlue", "connect:" + settings);

        // Example: a failed attempt stamped at t=1000 and a new call at t=2500 give elapsed 1500,
        // so the call sleeps a full 2000 ms rather than the 500 ms left.
        long elapsed = System.currentTimeMillis() - lastAttemptTime;
        //wait for 2 secs after the last attempt
        if (elapsed < 2000 && elapsed > 0) //elapsed<0, means the time is reset
        {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Tears down any previous socket and reader before opening a new one.
        disconnect();
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        if (!mBtAdapter.isEnabled()) {
            mBtAdapter.enable();
        }

        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        Map deviceArg = DeviceAudioProfile.parseSettings(settings);
        // Cleared first so that, if resolving fails, the receiver no longer treats the previous
        // device as the target.
        bluetoothDevice = null;
        try {
            // A missing "mac" entry or an address the adapter rejects throws here and is caught,
            // so connect returns false instead of propagating.
            String addrs = resolveAddress(((String) deviceArg.get("mac")).toString());
            if (addrs != null) {
                bluetoothDevice = mBtAdapter.getRemoteDevice(addrs);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Cancel discovery
        mBtAdapter.cancelDiscovery();

        return connectSocket();
    }

    /**
     * Opens the socket to bluetoothDevice through BluetoothConnector. On success it marks the link
     * up and replaces any reader with a new one over this socket; on failure socket stays null and
     * the attempt is stamped so the next connect backs off.
     */
    boolean connectSocket() {
        try {
            Log.d("CommBlue", "connectBluetoothDevice");
            socket = BluetoothConnector.connect(bluetoothDevice);
        } catch (Exception e) {
            Log.d("CommBlue", "connectBluetoothDevice exception");
            e.printStackTrace();
            socket = null;
        }
        if (socket != null) {
            Log.d("CommBlue", "socket !=null");
            disconnected = false;

            // stop clears the shared reading flag and start sets it again, so the old reader must
            // be stopped before the new one starts.
            if (connectedThread != null) {
                connectedThread.stop();
                connectedThread = null;
            }
            connectedThread = new ConnectedThread(socket);
            connectedThread.start();
            Log.d("CommBlue", "ConnectedThread true");
            return true;
        } else {
            //remember the failed attempt so the next connect waits
            lastAttemptTime = System.currentTimeMillis();
            return false;
        }

    }

    @Override
    public void disconnect() {
        // Closes input, output and socket in that order and only then stops the reader: closing
        // the socket makes the reader's blocking read throw, so its loop can end and stop's wait
        // is short.
        if (socket != null) { // if uncleaned or error disconnect
            try {
                InputStream tmpIn = socket.getInputStream();
                OutputStream tmpOut = socket.getOutputStream();
                if (tmpIn != null) {
                    tmpIn.close();
                    Log.w(logTag, "[disconnectSocket] Close the input stream");
                }
                if (tmpOut != null) {

                    tmpOut.close();
                    Log.w(logTag, "[disconnectSocket] Close the output stream");
                }
                if (socket != null) {
                    socket.close();
                    Log.w(logTag, "[disconnectSocket] Close bluetooth socket " + socket.toString() + " ; device name is " + socket.getRemoteDevice().getName());
                }
                socket = null;
                if (connectedThread != null) {
                    connectedThread.stop();
                    connectedThread = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Stamping here makes a connect issued within 2 s of a disconnect wait before
            // reconnecting.
            lastAttemptTime = System.currentTimeMillis();
        }
    }

    @Override
    public int write(byte[] in, int off, int len) {
        Log.w("CommBlue", "send data len=" + len);
        try {
            OutputStream out = socket.getOutputStream();
            out.write(in, off, len);
            return len;
        } catch (IOException e) {
            Log.w("CommBlue", e.getMessage());
            return 0;
        }
    }

    /**
     * Owns one socket's input stream and a dedicated thread, named after the remote device, that
     * copies each byte read into a lock-free queue; the outer read and available consume that
     * queue from the caller's thread.
     */
    public class ConnectedThread implements Runnable {

        private Thread thread = null;
        private InputStream inputStream;
        protected BluetoothSocket socket;
        ConcurrentLinkedQueue<Byte> buffer = new ConcurrentLinkedQueue<Byte>();
        /**
         * Becomes 1 only when run returns; stop polls it to learn that the loop has ended.
         */
        int state = 0;   //0: running; 1: stopped

        private ConnectedThread(BluetoothSocket socket) {
            thread = new Thread(this, socket.getRemoteDevice().toString());
            this.socket = socket;
            InputStream tmpIn = null;
            try {
                tmpIn = socket.getInputStream();
                Log.i(logTag, "[ConnectedThread] Constructure: Set up bluetooth socket i/o stream");
            } catch (IOException e) {
                Log.e(logTag, "[ConnectedThread] temp sockets not created", e);
            }
            inputStream = tmpIn;
        }

        public void start() {
            reading = true;
            thread.start();
        }

        public void stop() {
            reading = false;
            // 100 polls of 100 ms cap the wait at about 10 s; stop returns after that even if the
            // loop is still blocked in read, and it never interrupts the thread.
            int times = 100; //max wait 10s
            while (state != 1 && times > 0) {
                ByteUtils3.sleepQuietly(100);
                Log.w(logTag, "ConnectedThread stop wait status " + state);
                times--;
            }
        }

        @Override
        public void run() {
            Log.d(logTag, "BEGIN ConnectedThread" + this);
            // Reads in chunks of up to 4096 bytes, then boxes each byte into the queue one at a
            // time.
            byte[] buffer = new byte[4096];
            int bytes;
            state = 0;
            // Drops bytes left over from an earlier session of this reader before reading.
            clearBuffer();

            while (reading) {
                try {
                    Log.i(logTag, "read start");
                    Log.i(logTag, "mmInStream.read queueData.size(): " + this.buffer.size());
                    bytes = inputStream.read(buffer, 0, buffer.length);
                    Log.i(logTag, "[ConnectedThread] mmInStream.read: " + bytes);
                    // Only positive counts are queued; a result of 0 or -1 adds nothing.
                    if (bytes > 0) {
                        for (int i = 0; i < bytes; i++) {
                            this.buffer.add(buffer[i]);
                        }
                        Log.i(logTag, "[ConnectedThread] queueData.add bytes: " + bytes);
                    }
                    Log.i(logTag, "[ConnectedThread] read bytes: " + bytes);
                } catch (IOException e) {
                    Log.w(logTag, "[ConnectedThread] connection lost", e);
                    Log.w(logTag, "[ConnectedThread] disconnect the socket");
                    disconnected = true;
                    break;
                }
            }
            state = 1;
        }

        /**
         * Copies queued bytes into bytes from offset until maxSize are copied or the queue is
         * empty, returning the count without waiting; with 10 bytes queued and maxSize 4 it
         * returns 4 and leaves 6 queued.
         */
        public int read(byte[] bytes, int offset, int maxSize) {
            int len = 0;
            while (len < maxSize && !this.buffer.isEmpty())
                bytes[len++ + offset] = this.buffer.poll();
            return len;
        }

        public int available() {
            return this.buffer.size();
        }

        public void clearBuffer() {
            this.buffer.clear();
        }
    }

    /**
     * Both available and read delegate to the reader created by the last successful connect.
     */
    @Override
    public int available() {
        return connectedThread.available();
    }

    @Override
    public int read(byte[] bytes, int offset, int maxSize) {
        return connectedThread.read(bytes, offset, maxSize);
    }


    /**
     * Unregisters and forgets the receiver; an exception from unregistering, such as for a
     * receiver that is not registered, is only logged.
     */
    void unregisterReceiver() {
        Log.w(logTag, "unregisterReceiver: ");
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.w(logTag, e.getMessage());
            }

        }
        receiver = null;
    }

    /**
     * Listens for ACL disconnects and discovery results with a fresh receiver on the context
     * stored by init.
     */
    void registerReceiver() {
        try {
            Log.w(logTag, "registerReceiver: ");
            receiver = new BluetoothReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            Log.w(logTag, e.getMessage());
        }
    }

    @Override
    public void init(Context context) {
        Log.w(logTag, "init CommBluetooth ");
        this.context = context;
        try {
            Log.w(logTag, "init CommBluetooth" + this.context.toString());
            // Receiver changes run later on the main looper, after init returns; unregistering
            // first keeps repeated init calls from leaving two receivers registered.
            Handler mainHandler = new Handler(this.context.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    unregisterReceiver();
                    registerReceiver();
                }
            });
        } catch (Exception e) {
            Log.w(logTag, "init: " + e.getMessage());
        }
    }

    /**
     * Only removes the receiver, asynchronously on the main looper; any open socket and reader are
     * left as they are.
     */
    @Override
    public void release() {
        try {
            if (context != null) {
                Handler mainHandler = new Handler(this.context.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        unregisterReceiver();
                    }
                });
            }
        } catch (Exception e) {
            Log.w(logTag, "destory: " + e.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null && !disconnected;
    }

    @Override
    public void clearBuffer() {
        try {
            if (connectedThread != null) {
                connectedThread.clearBuffer();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Polls the bond state of deviceAddress once a second, at most 30 times. The first BOND_NONE
     * posts a BondDeviceTask to the main looper; seeing BOND_NONE again after a request or after
     * BOND_BONDING means pairing failed and returns false. BOND_BONDED returns true, after a 3 s
     * pause if pairing happened during this call. Returns false with no adapter, on timeout or
     * when cancelled.
     */
    boolean createBond(String deviceAddress) {

        //get Bluetooth Adapter
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == btAdapter) {
            return false;
        }

        //cancel discover
        btAdapter.cancelDiscovery();

        int bondCount = 30;
        boolean isBonded = false;
        boolean enableCreateBond = true;
        while (!isBonded && bondCount > 0 && !MessageComm.cancelled) {
            BluetoothDevice btDevice = null;
            try {
                btDevice = btAdapter.getRemoteDevice(deviceAddress);
                Log.d(logTag, "getBondState:" + btDevice.getBondState());
                /* get Bluetooth Device and judge it's bonding state or not	*/
                if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {//if no bond
                    Log.v(logTag, "BluetoothDevice.BOND_NONE " + deviceAddress);
                    if (!enableCreateBond)
                        return false;

                    enableCreateBond = false;
                    // Needs the context stored by init, since pairing is started on the main
                    // looper.
                    Handler mainHandler = new Handler(context.getMainLooper());
                    mainHandler.post(new BondDeviceTask(btDevice));
                } else if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {//if bonded
                    Log.d(logTag, "BluetoothDevice.BOND_BONDED " + deviceAddress);
                    isBonded = true;
                    if (!enableCreateBond) {
                        Log.v(logTag, "BluetoothDevice.BOND_BONDED Sleep");
                        ByteUtils3.sleepQuietly(3000);
                    }
                    break;
                } else if (btDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                    Log.d(logTag, "BluetoothDevice.BOND_BONDING " + deviceAddress);
                    enableCreateBond = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            --bondCount;
            if (!isBonded) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            Log.d(logTag, "createBond bond_nonecount:" + bondCount);
        }
        Log.d(logTag, "createBond isBond:" + isBonded);
        return isBonded;
    }

    /**
     * Starts pairing by calling BluetoothDevice.createBond through reflection when run on the main
     * looper; errors are only printed, and createBond's polling observes the resulting bond state.
     */
    class BondDeviceTask implements Runnable {
        public BluetoothDevice device;

        public BondDeviceTask(BluetoothDevice device) {
            this.device = device;
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            Class<?> btDeviceClass = null;

            btDeviceClass = BluetoothDevice.class;
            try {
                //create bonded
                Method createBondMethod = btDeviceClass.getMethod("createBond");
                createBondMethod.invoke(device);
                Log.w(logTag, "createBond  \tcreateBondMethod.invoke(btDev); ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
