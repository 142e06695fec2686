/*
 * Opens a serial device node through a native library and exposes it as Java input and output
 * streams that share one descriptor. If the node is not both readable and writable, the
 * constructor first runs the configured su binary to chmod it to 666. read wraps one stream read
 * and returns only the bytes actually read.
 */
package com.mf.mpos.message.comm.usbserviceport;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class UsbSerialPortDevice {

    private static String suPath = "/system/bin/su";
    private static final String TAG = "SerialPort";

    private FileDescriptor fileDescriptor;
    private FileInputStream  inputStream;
    private FileOutputStream outputStream;

    static {
        // The native open and close come from this library, loaded once when the class is first
        // initialised.
        System.loadLibrary("android_serial_port");
    }

    /**
     * Null or empty paths are ignored and the previous path is kept; only constructors called
     * afterwards see the change.
     */
    public static void setSuPath(String suPath) {

        if(TextUtils.isEmpty(suPath)) {
            return;
        }

        UsbSerialPortDevice.suPath = suPath;
    }

    public UsbSerialPortDevice(File device, int baudrate, int flags) throws SecurityException, IOException {

        /* Check access permission */
        if (!device.canRead() || !device.canWrite()) {
            //去获取root权限
            try {
                /* missing read/write permission, trying to chmod the file */
                Process su;
                su = Runtime.getRuntime().exec(suPath);
                String cmd = "chmod 666 " + device.getAbsolutePath() + "\n"
                        + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                // A nonzero su exit status, or access still missing afterwards, counts as failure;
                // every exception here, including this one, surfaces as a bare SecurityException.
                if ((su.waitFor() != 0) || !device.canRead()
                        || !device.canWrite()) {
                    throw new SecurityException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new SecurityException();
            }
        }

        // A null descriptor from native open is reported as IOException.
        fileDescriptor = open(device.getAbsolutePath(), baudrate, flags);
        if (fileDescriptor != null) {
            inputStream = new FileInputStream(fileDescriptor);
            outputStream = new FileOutputStream(fileDescriptor);
        }
        else {
            Log.i(TAG, "open() return null");
            throw new IOException();
        }
    }

    private static native FileDescriptor open(String path, int baudrate, int flags);
    public native void close();

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * 读取串口数据，读到数据时返回读到的字节，否则返回null
     */
    public byte[] read(byte[] inBuffer, int offset, int len) {

        // Null also means no stream, or a read returning 0 or -1; IOException is rethrown
        // unchecked. Example: offset 2 and a read of 3 bytes return a copy of inBuffer[2] to
        // inBuffer[4].
        if(len <= 0) {
            return null;
        }

        byte[] resultData = null;
        if(inputStream != null) {
            int result = 0;
            try {
                result = inputStream.read(inBuffer, offset, len);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (result > 0) {
                resultData = Arrays.copyOfRange(inBuffer, offset, offset + result);
            }
        }

        return resultData;
    }
}
