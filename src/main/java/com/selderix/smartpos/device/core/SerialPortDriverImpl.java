/*
 * Wraps the static Serial_Utils calls in one shared instance that returns booleans and counts.
 * open maps a numeric parity code to a character and records mFD. clearInputBuffer and
 * isBufferEmpty return false until open has produced a non-negative handle, and close resets it to
 * -1. read and write pass the whole buffer down and turn every negative result into -1.
 */
package com.selderix.smartpos.device.core;

import android.text.TextUtils;
import android.util.Log;

import com.selderix.sdk.utils.Funs;
import com.selderix.sdk.utils.Serial_Utils;

public class SerialPortDriverImpl {
    public static SerialPortDriverImpl mSerialPortDriverImpl;
    private final static String TAG = "SerialPortDriverImpl";
    private int port = -1;
    private int mFD = -1;
    private int bps = 115200;
    private int dbits = 8;
    private char par = 'N';
    private int stop = 1;

    public static SerialPortDriverImpl getInstance() {
        if (mSerialPortDriverImpl == null) {
            mSerialPortDriverImpl = new SerialPortDriverImpl();
        }
        return mSerialPortDriverImpl;
    }

    public boolean open(String portPath, int bps, int parity, int dataBits)
            throws Exception {
        Log.d(TAG, "portPath: " + portPath);
        Log.d(TAG, "init，bps：" + bps + "，par：" + parity + "，dbs：" + dataBits);
        if (TextUtils.isEmpty(portPath)) {
            return false;
        }
        // 0 gives 'N', 1 'E' and 2 'O', and any other code keeps 'N'. The char widens to its
        // character code as the native parity argument. Flow control is fixed at 0 and stop bits
        // at 1.
        char par = 'N';
        if (parity == 0) {
            par = 'N';
        } else if (1 == parity) {
            par = 'E';
        } else if (2 == parity) {
            par = 'O';
        }


        this.bps = bps;
        this.par = par;
        this.dbits = dataBits;

        mFD = Serial_Utils.getInstance().openSerial(portPath, bps, 0, dataBits, 1, par);
        Log.d(TAG, "nativeOpen：" + mFD);
        if (mFD < 0) {
            return false;
        }

        return true;
    }

    public boolean close() throws Exception {
        Log.d(TAG, "：close");
        int res = Serial_Utils.getInstance().close();
        Log.d(TAG, "===close：" + res);
        // Reset even when the native close fails, and true is returned either way.
        mFD = -1;
        return true;
    }

    public boolean clearInputBuffer() throws Exception {
        Log.d(TAG, "===clearInputBuffer()");
        if (mFD < 0) {
            return false;
        }
        int res = Serial_Utils.getInstance().flush();
        Log.d(TAG, "===nativeFlush：" + res);
        return res == 0;
    }

    public boolean isBufferEmpty(boolean arg0) throws Exception {
        Log.d(TAG, "：isBufferEmpty，arg0：" + arg0);
        if (mFD < 0) {
            return false;
        }
        int res = Serial_Utils.getInstance().isEmpty(arg0 ? 1 : 0);
        Log.d(TAG, "：nativeIsEmpty：" + res);
        // Any result of zero or less, including the -1 error return, is reported as empty.
        return res <= 0 ? true : false;
    }

    public int read(byte[] buffer, int timeOut) throws Exception {
        if (buffer == null || buffer.length <= 0) {
            Log.d(TAG, "：read===buffer is null");
            return -1;
        }

        Log.d(TAG, "：read===buff in===length："
                + buffer.length + "，value：" + Funs.bytesToHexString(buffer)
                + "，timeOut：" + timeOut);
        // timeOut is in milliseconds and readSerial rounds it up to whole seconds, so 1500 waits 2
        // seconds. The full buffer length is requested.
        int len = Serial_Utils.getInstance().readSerial(buffer, buffer.length, timeOut);
        Log.d(TAG, "：nativeRecv：" + len);
        Log.d(TAG, "：read===buffer out===length："
                + buffer.length + "，value：" + Funs.bytesToHexString(buffer));
        if (len < 0) {
            return -1;
        }

        return len;
    }

    public int write(byte[] buffer, int timeOut) throws Exception {
        Log.d(TAG, "：write===data："
                + Funs.bytesToHexString(buffer) + "，timeOut：" + timeOut);
        if (buffer == null || buffer.length <= 0) {
            return -1;
        }
        Log.d(TAG, "write length: " + buffer.length);
        int res = Serial_Utils.getInstance().writeSerial(buffer, buffer.length);
        Log.d(TAG, "nativeSend：" + res);
        if (res < 0) {
            return -1;
        }
        // Any non-negative native result reports the whole buffer as written, not the native
        // count.
        return buffer.length;
    }
}
