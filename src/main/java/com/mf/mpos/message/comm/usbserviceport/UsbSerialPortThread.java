/*
 * Runs a background thread that reads the port taken from SerialComm.getUsbPort in chunks of up to
 * 64 bytes and queues each byte in receiveBuffer for another thread to drain. start sets the
 * running flag before starting the thread; stop clears it and joins. The thread object is created
 * once in the constructor, so start can succeed only once per instance.
 */
package com.mf.mpos.message.comm.usbserviceport;

import android.util.Log;

import com.mf.mpos.message.comm.SerialComm;
import com.mf.mpos.util.ByteUtils3;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UsbSerialPortThread

{
    private final String TAG = UsbSerialPortThread.class.getName();
    private UsbSerialPortDevice serialDevice; //串口对象
    /**
     * volatile so the reader thread sees the write made by stop and leaves its loop.
     */
    private volatile boolean running;
    private final int bufferSize = 64;
    private ReadThread readThread;
    public ConcurrentLinkedQueue<Byte> receiveBuffer = new ConcurrentLinkedQueue<>();	//接收线程只需要添加，主线程只需要读取和清空
    public UsbSerialPortThread() { //无参构造

        // Captured once; if it is null the loop spins without reading until stopped.
        serialDevice = SerialComm.getUsbPort(); //串口对象
        Log.d(TAG, "UsbSerialPortThread Init");
        receiveBuffer = new ConcurrentLinkedQueue<>();

        readThread = new ReadThread();
    }

    private void handleData(byte[] data) { //处理数据，空实现
    }

    //开始/停止功能
    public void start() {
        Log.d(TAG, "UsbUsbSerialThread start");
        running = true;

        if(readThread!=null) readThread.start();
    }

    public void stop() {
        Log.d(TAG, "UsbUsbSerialThread stop start");
        running = false;
        try {
            // Returns only after the reader's current read finishes and its closing 100 ms pause
            // ends.
            readThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "UsbUsbSerialThread stop end");
    }

    public class ReadThread extends Thread {

        @Override
        public void run() {
            synchronized (this) { //线程安全
                Log.d(TAG, "UsbUsbSerialThread run1");

                receiveBuffer.clear();
                while (running) {
                    if (serialDevice != null) {
                        try {
                            // A fresh 64-byte buffer each pass; a null result means nothing was
                            // read and the loop simply retries.
                            int len = 64;
                            byte[] inBuffer = new byte[len];
                            byte[] data = serialDevice.read(inBuffer, 0, len);

                            if (data == null)
                            {
                                continue;
                            } else {
                                Log.d(TAG,"serialport recv:" + ByteUtils3.toHex(data));
                            }

                            // Every byte of a successful read is queued.
                            for(int i=0;i<data.length;i++){
                                receiveBuffer.add(data[i]);	//接收线程只需要添加
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // Runs once, after the loop has ended, so stop's join waits about 100 ms
                    // longer.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

}
