/*
 * Opens a classic Bluetooth RFCOMM socket to a device by trying up to four socket-creation
 * variants in a fixed order, and returns the first socket whose connect() succeeds, or null when
 * all of them fail. Each public connect* method pairs a private create* helper with a shared
 * sequence. The helper calls the matching BluetoothDevice factory method by name through
 * reflection. The sequence then calls BluetoothConnHelper.prepare(), sleeps for the given wait
 * time and blocks in connect(). Failures in reflection, preparation or connecting are printed and
 * turned into a null result after closing any socket that was created, so callers normally get a
 * socket or null rather than an exception.
 */
package com.mf.mpos.message.comm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.util.Log;

import com.newwmlab.bluetoothconn.BluetoothConnHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothConnector
{
    private  static final String LOG_TAG = "BluetoothManagerBase";

    /**
     * RFCOMM channel that connect() passes to its last attempt, the insecure-by-channel one. It is
     * static and not final, so a value set elsewhere in the package changes later connect() calls.
     * connectByChannel does not read it.
     */
    static int channel = 1;

    //--ClassicBluetooth
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //this function is not used.
    private ParcelUuid[] fetchUuids(BluetoothDevice device){
        try {
            // Looks up the public getUuids() method reflectively. Any failure, whether the method
            // is missing or the invoke fails, is printed and yields null instead of an array.
            Method m = device.getClass()
                    .getMethod("getUuids", new Class[0]);
            return (ParcelUuid[]) m.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //--ClassicBluetooth
    // Tries each socket creation variant in turn until one connects.
    public static BluetoothSocket connect(BluetoothDevice device) {
        // Both UUID attempts use the serial-port-profile UUID. Each attempt that creates a socket
        // sleeps waitTime before connecting, so with 3000 ms a run that falls through all four
        // attempts can spend 12 s sleeping, plus the time of each failed connect().
        UUID secIdentifyUuid = SPP_UUID;
        int waitTime = 3000;
        BluetoothSocket socket = null;

        Log.d(LOG_TAG, "connectBluetoothDevice");

        Log.d(LOG_TAG, "connectBluetoothDevice createInsecureRfcommSocketToServiceRecord");
        // Each later attempt runs only when the previous one returned null, so the first variant
        // that connects wins and the rest are skipped. The order is insecure UUID, secure UUID,
        // secure channel 1, then insecure on the channel field.
        socket = connectInsecureByUuid(device, secIdentifyUuid, waitTime);
        if(null == socket){
            Log.d(LOG_TAG, "connectBluetoothDevice createRfcommSocketToServiceRecord");
            socket = connectByUuid(device, secIdentifyUuid, waitTime);
        }
        if(null == socket){
            Log.d(LOG_TAG, "connectBluetoothDevice createRfcommSocket");
            socket = connectByChannel(device, waitTime);
        }
        if(null == socket){
            Log.d(LOG_TAG, "connectBluetoothDevice createInsecureRfcommSocket");
            socket = connectInsecureByChannel(device, channel, waitTime);
        }

        // Null here means every attempt failed, so the caller must check the result before using
        // it.
        return socket;
    }

    /**
     * Builds an insecure socket by invoking createInsecureRfcommSocketToServiceRecord(UUID) by
     * name. It only creates the socket and does not connect. Reflection errors propagate as
     * checked exceptions for connectInsecureByUuid to catch.
     */
    private static BluetoothSocket createInsecureSocketByUuid(BluetoothDevice device, UUID uuid)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        Log.d(LOG_TAG, "createInsecureRfcommSocketToServiceRecord...");

        Method createInsecureRfcommSocketToServiceRecordMethod = null;
        BluetoothSocket tmpSocket = null;

        createInsecureRfcommSocketToServiceRecordMethod =  device.getClass().getMethod(
                "createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
        tmpSocket = (BluetoothSocket) createInsecureRfcommSocketToServiceRecordMethod.invoke(
                device,new Object[]{uuid});

        Log.d(LOG_TAG, "createInsecureRfcommSocketToServiceRecord:" + tmpSocket);

        return tmpSocket;
    }

    /**
     * Secure counterpart that invokes createRfcommSocketToServiceRecord(UUID). The socket is
     * returned unconnected.
     */
    private static BluetoothSocket createSocketByUuid(BluetoothDevice device, UUID uuid)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Log.i(LOG_TAG, "createRfcommSocketToServiceRecord...");

        Method createRfcommSocketToServiceRecordMethod = null;
        BluetoothSocket tmpSocket = null;

        createRfcommSocketToServiceRecordMethod = device.getClass().getMethod(
                "createRfcommSocketToServiceRecord", new Class[]{UUID.class});
        tmpSocket = (BluetoothSocket) createRfcommSocketToServiceRecordMethod.invoke(
                device, new Object[]{uuid});

        Log.i(LOG_TAG, "createRfcommSocketToServiceRecord:" + tmpSocket);

        return tmpSocket;
    }

    /**
     * Builds an unconnected insecure socket on a given RFCOMM channel by invoking
     * createInsecureRfcommSocket(int) by name. getMethod finds only public methods, so it throws
     * NoSuchMethodException when the device class does not expose this method publicly.
     */
    private static BluetoothSocket createInsecureSocketByChannel(BluetoothDevice device, int channel)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Log.i(LOG_TAG, "createInsecureRfcommSocket...");

        Method createRfcommSocketMethod = null;
        BluetoothSocket tmpSocket = null;

        createRfcommSocketMethod = device.getClass().getMethod(
                "createInsecureRfcommSocket", new Class[]{int.class});
        tmpSocket = (BluetoothSocket)createRfcommSocketMethod.invoke(
                device, new Object[]{channel});

        Log.i(LOG_TAG, "createInsecureRfcommSocketMethod:" + tmpSocket);

        return tmpSocket;
    }

    /**
     * Channel counterpart of createSocketByUuid that invokes createRfcommSocket(int). The int
     * argument is autoboxed into the Object array passed to Method.invoke.
     */
    private static BluetoothSocket createSocketByChannel(BluetoothDevice device, int channel)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Log.i(LOG_TAG, "createRfcommSocket...");

        Method createRfcommSocketMethod = null;
        BluetoothSocket tmpSocket = null;

        createRfcommSocketMethod = device.getClass().getMethod(
                                        "createRfcommSocket", new Class[]{int.class});

        tmpSocket = (BluetoothSocket) createRfcommSocketMethod.invoke(
                        device, new Object[]{channel});

        Log.i(LOG_TAG, "createRfcommSocketMethod:" + tmpSocket);

        return tmpSocket;
    }


    /**
     * Returns a connected insecure UUID socket, or null. Phase one creates the socket, and any
     * exception there leaves it null. Phase two calls BluetoothConnHelper.prepare() even when no
     * socket exists, then waits and connects only if a socket was created.
     */
    public static BluetoothSocket connectInsecureByUuid(BluetoothDevice device, UUID uuid, int waitTime)
    {
        BluetoothSocket outSocket = null;
        Log.d(LOG_TAG, "createInsecureRfcommSocketToServiceRecord>>>1");

        try {
            // Each catch prints the trace and forces null. The broad Exception branch also covers
            // runtime failures, so socket creation does not throw out of this method.
            outSocket = createInsecureSocketByUuid(device, uuid);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
            outSocket = null;
        }

        // On any failure in this block the socket is closed and null is returned, so a socket that
        // failed to connect is never handed back.
        try {
            BluetoothConnHelper.prepare();
            if (outSocket != null) {
                Log.d(LOG_TAG, "createInsecureRfcommSocketToServiceRecord socket !=null");
                try {
                    Thread.sleep(waitTime);
                    outSocket.connect();
                } catch (InterruptedException e) {
                    // Restores the thread's interrupt flag and rethrows the interruption as
                    // IOException, so the catch below treats it like a failed connect and closes
                    // the socket.
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "createInsecureRfcommSocketToServiceRecord IOException");
            try {
                // outSocket is null here when prepare() threw before any socket was created, and
                // the NullPointerException branch absorbs that case. Any other Throwable from
                // close() is rethrown to the caller.
                outSocket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }catch (NullPointerException e2){
                e2.printStackTrace();
            }catch (Throwable e2) {
                throw e2;
            }
            outSocket = null;
        }

        return outSocket;
    }

    /**
     * Secure UUID variant with the same two-phase flow and the same null-on-failure result as
     * connectInsecureByUuid.
     */
    public static BluetoothSocket connectByUuid(BluetoothDevice device, UUID uuid, int waitTime)
    {
        BluetoothSocket outSocket = null;
        Log.d(LOG_TAG, "createRfcommSocketToServiceRecord>>>2");
        try {
            outSocket = createSocketByUuid(device, uuid);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (Exception e) {
            outSocket = null;
            e.printStackTrace();
        }

        try {
            // prepare() runs before the null check, so if it fails the catch below runs even when
            // socket creation had already failed.
            BluetoothConnHelper.prepare();
            if (outSocket != null) {
                try {
                    Thread.sleep(waitTime);
                    outSocket.connect();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "createRfcommSocketToServiceRecord IOException");
            try {
                outSocket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }catch (NullPointerException e2){
                e2.printStackTrace();
            }catch (Throwable e2) {
                throw e2;
            }
            outSocket = null;
        }

        return outSocket;
    }

    /**
     * Insecure channel variant. The caller supplies the channel, and connect() passes the static
     * channel field.
     */
    public static BluetoothSocket connectInsecureByChannel(BluetoothDevice device, int channel, int waitTime)
    {
        BluetoothSocket outSocket = null;
        Log.d(LOG_TAG, "createInsecureRfcommSocket>>>3");
        try {
            outSocket = createInsecureSocketByChannel(device, channel);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
            outSocket = null;
        }

        try {
            BluetoothConnHelper.prepare();
            if (outSocket != null) {
                try {
                    Thread.sleep(waitTime);
                    Log.d(LOG_TAG, "createInsecureRfcommSocket socket !=null");
                    outSocket.connect();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "createInsecureRfcommSocket IOException");
            try {
                outSocket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }catch (NullPointerException e2){
                e2.printStackTrace();
            }catch (Throwable e2) {
                throw e2;
            }
            outSocket = null;
        }

        return outSocket;
    }

    /**
     * Secure channel variant. It always asks for channel 1 and ignores the channel field, unlike
     * connectInsecureByChannel.
     */
    public static BluetoothSocket connectByChannel(BluetoothDevice device, int waitTime)
    {
        BluetoothSocket outSocket = null;
        Log.d(LOG_TAG, "createRfcommSocket>>>4");
        try {
            outSocket = createSocketByChannel(device, 1);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            outSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
            outSocket = null;
        }

        try {
            BluetoothConnHelper.prepare();
            if (outSocket != null) {
                try {
                    // When a socket was created, the sleep comes before connect(), so the call
                    // blocks for at least waitTime milliseconds even if the connection then
                    // succeeds at once.
                    Thread.sleep(waitTime);
                    Log.d(LOG_TAG, "createRfcommSocket socket !=null");
                    outSocket.connect();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "createRfcommSocket IOException");
            try {
                // Releases the socket that failed to connect. After this block the method returns
                // null.
                outSocket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }catch (NullPointerException e2){
                e2.printStackTrace();
            }catch (Throwable e2) {
                throw e2;
            }
            outSocket = null;
        }

        return outSocket;
    }
}
