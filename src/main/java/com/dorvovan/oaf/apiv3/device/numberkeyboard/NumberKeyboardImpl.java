/*
 * Drives an external number keyboard with a small display over a serial link wrapped in
 * ExtPinPadComm. init must run first: it starts the worker HandlerThread, picks the port (the
 * caller's, or a Ddi-backed one on COM_PORT) and builds the channel that every other call uses.
 * The display and configuration calls each send one request with exchangeFrame, built from the
 * fixed prefix 01 20 00 plus a subcommand byte. setListener polls key frames on the worker thread
 * until a terminal frame, an error, a timeout, reset() or close(). close() releases the port,
 * drops the channel and stops the worker.
 */
package com.dorvovan.oaf.apiv3.device.numberkeyboard;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.device.DeviceApi;
import app.device.KeyCallback;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.ExtPinPadComm;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.oaf.apiv3.device.printer.Alignment;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.ComParam;

import java.util.Arrays;
import java.util.Locale;

class NumberKeyboardImpl implements DeviceApi {
    /**
     * Every CommPort built by init passes this number to the Ddi serial calls, except close(),
     * which passes the literal 1.
     */
    private static final int COM_PORT = 1;
    private CommPort commPort = null;
    private ExtPinPadComm channel = null;
    private Context context;
    /**
     * Written by reset, setListener and close on the caller's thread and read by the polling loop
     * on the worker thread, so it is volatile.
     */
    private volatile boolean stopped = false;
    private Handler handler;
    HandlerThread workerThread;

    NumberKeyboardImpl(Context context) {
        Logger2.info("NumberKeyboradImpl enter");
        this.context = context;
    }

    @Override
    public int init(CommPort port) {
        // A repeated init quits the previous worker's looper once its queued messages are handled,
        // then starts a fresh thread and handler.
        if (this.workerThread != null)
            this.workerThread.quitSafely();
        this.workerThread = new HandlerThread("numberThread", -10);
        this.workerThread.start();
        this.handler = new Handler(this.workerThread.getLooper());


        // Default port used when init gets null; each method maps straight onto a Ddi serial call.
        CommPort _commPort = new CommPort() {
            @Override
            public int available() {
                // 115200 baud, no parity, 8 data bits, 1 stop bit
                ComParam param = new ComParam();
                param.setBaudRate(115200);
                param.setParity(0);
                param.setDataBits(8);
                param.setStopBits(1);
                return Ddi.openCom(COM_PORT, param);
            }

            @Override
            public int write(byte[] buf, int length) {
                return Ddi.ddi_com_write(COM_PORT, buf, length);
            }

            @Override
            public int read(byte[] buf, int length) {
                int rv = Ddi.ddi_com_read(COM_PORT, buf, length);
                // Maps the driver result: -1 becomes 0 bytes read, 0 or any other negative becomes
                // -1, and positive counts pass through; e.g. 0 gives -1 and 12 gives 12.
                return (rv == -1 ? 0 : (rv <= 0 ? -1 : rv));
            }

            @Override
            public void close() {
                Ddi.ddi_com_clear(1);
            }

            @Override
            public void flush() {
                Ddi.ddi_com_close(COM_PORT);
            }
        };

        // Any port from an earlier init gets close() then flush() before the field is replaced.
        if (commPort != null) {
            commPort.close();
            commPort.flush();
        }

        if (port == null)
            commPort = _commPort;
        else
            commPort = port;

        channel = new ExtPinPadComm(commPort);
        // init returns available() of the chosen port; for the default port that opens the serial
        // port at 115200 8N1 and returns the Ddi result.
        return commPort.available();
    }

    @Override
    public byte readByte(int timeout) {
        byte[] data = new byte[4];

        // Waits up to timeout for one 4-byte frame and returns byte 3; a failure also returns 0,
        // so callers cannot tell a zero key from an error.
        int ret = channel.receiveFrameData(data, timeout);
        if (ret < 0) {
            Logger2.debug("getInputKey ret = {}", ret);
            return 0;
        } else {
            Logger2.debug(ByteUtils2.toHexString(data));
            return data[3];
        }
    }



    @Override
    public int setListener(final int timeout, final KeyCallback callback) {

        // A null callback is rejected with -2 before anything is queued.
        if (callback == null)
            return -2;

        // Clearing stopped lets a new listener run after reset() or an earlier session; handler
        // must already exist, so init has to be called first.
        stopped = false;
        handler.post(new Runnable() {
            byte[] buffer = new byte[4];
            int result;
            // startTime is taken when the Runnable is built, so the timeout counts from the
            // setListener call, including any wait behind earlier work on the worker queue.
            long startTime = System.currentTimeMillis();

            @Override
            public void run() {
                while (!stopped) {
                    // Read into a local each pass because close() nulls channel from another
                    // thread; a null channel ends the loop without any callback.
                    ExtPinPadComm current = channel;
                    if (current == null)
                        break;
                    // Each read waits at most 300 ms, which bounds how long reset() or close()
                    // takes to be noticed.
                    result = current.receiveFrameData(buffer, 300);
                    if (result > 0) {
                        // Byte 3 is checked first: 0x02 ends with onResult(-6) and 0x01 with
                        // onResult(0); only other frames whose byte 1 is 0x21 are delivered as
                        // keys.
                        if (buffer[3] == 0x02) {
                            callback.onResult(-6);
                            break;
                        } else if (buffer[3] == 0x01) {
                            callback.onResult(0);
                            break;
                        } else if (buffer[1] == 0x21) {
                            Logger2.debug(String.format(Locale.US, "key value = 0x%02X", buffer[3]));
                            callback.onSendKey(buffer[3]);
                            // Clearing the buffer keeps a key frame's bytes out of the next pass.
                            Arrays.fill(buffer, (byte) 0);
                        } else {
                            // other frames are skipped without checking the timeout
                            continue;
                        }
                    } else {
                        // Only -1 ends the session; other non-positive results fall through to the
                        // timeout check and retry.
                        if (result == -1) {
                            callback.onResult(-1);
                            break;
                        }
                    }

                    // timeout is in seconds and 0 or less waits without limit; e.g. timeout 30
                    // ends with onResult(-3) on the first check after 30000 ms.
                    if (timeout > 0 && System.currentTimeMillis() > startTime + timeout * 1000) {
                        callback.onResult(-3);
                        break;
                    }
                }
            }
        });
        // Returns 0 once the task is queued; results arrive only through the callback.
        return 0;
    }

    @Override
    public void reset() {
        // Only sets the flag; the loop stops after its current read of up to 300 ms, with no
        // result callback.
        stopped = true;
    }

    @Override
    public void setTimeout(int line) {
        // 0 selects all lines (0xFF), otherwise the zero-based line
        byte lineIndex = (byte) (line == 0 ? 255 : (line - 1));
        byte[] send = new byte[128];
        int len = 0;
        Logger2.debug("enter clearScreen");
        send[len++] = 0x01;
        send[len++] = 0x20;
        send[len++] = 0x00;
        send[len++] = 0x01;
        send[len++] = lineIndex;

        channel.exchangeFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(send, len), null, 100);
    }

    @Override
    public int print(int row, int offset, Alignment align, String str) {
        byte localAlign;
        byte[] send = new byte[128];
        // The length check counts chars, while the frame carries str.getBytes() in the default
        // charset, which can be longer for non-ASCII text.
        if (str == null || str.length() > 16)
            return -2;

        Logger2.debug("enter setLineDisplay {}", str);
        // CENTER maps to 2, RIGHT to 1, anything else, including null, to 0.
        if (align == Alignment.CENTER)
            localAlign = 2;
        else if (align == Alignment.RIGHT)
            localAlign = 1;
        else
            localAlign = 0;

        int len = 0;
        send[len++] = 0x01;
        send[len++] = 0x20;
        send[len++] = 0x00;
        send[len++] = 0x02;
        // row is one-based, so row 1 is sent as 0.
        send[len++] = (byte) (row - 1);
        send[len++] = (byte) offset;
        send[len++] = localAlign;

        byte[] strBytes = str.getBytes();
        System.arraycopy(strBytes, 0, send, len, strBytes.length);
        len += strBytes.length;

        int ret = channel.exchangeFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(send, len), null, 100);
        Logger2.debug("ret = {}", ret);
        return ret;
    }

    @Override
    public int send(byte b, boolean waiteUpAction) {
        byte[] send = new byte[128];

        int len = 0;
        send[len++] = 0x01;
        send[len++] = 0x20;
        send[len++] = 0x00;
        send[len++] = 0x05;
        send[len++] = b;
        send[len++] = (byte) (waiteUpAction ? 1 : 0);

        int ret = channel.exchangeFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(send, len), null, 100);
        Logger2.debug("ret = {}", ret);
        return ret;
    }

    @Override
    public int configure(boolean partialBlock, boolean control, int notificationInterval) {
        byte mode;
        int len = 0;
        byte[] send = new byte[128];
        // The two flags choose the mode byte: both true 0xFF, partialBlock only 0x01, control only
        // 0x02, neither 0x00.
        if (partialBlock)
            mode = (byte) (control ? 0xFF : 0x01);
        else
            mode = (byte) (control ? 0x02 : 0x00);

        send[len++] = 0x01;
        send[len++] = 0x20;
        send[len++] = 0x00;
        send[len++] = 0x07;
        send[len++] = mode;
        // Only the low 8 bits are sent, e.g. 300 becomes 44.
        send[len++] = (byte) notificationInterval;

        int ret = channel.exchangeFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(send, len), null, 100);
        Logger2.debug("ret = {}", ret);
        return ret;
    }

    @Override
    public byte[] getVersion() {
        byte[] send = new byte[128];
        byte[] version = new byte[8];
        int len = 0;
        send[len++] = 0x01;
        send[len++] = 0x20;
        send[len++] = 0x00;
        send[len++] = 0x04;

        int ret = channel.exchangeFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(send, len), version, 100);
        Logger2.debug("getVersion ret = {}", ret);
        // The reply lands in an 8-byte buffer; on success bytes 4 to 7 are returned, otherwise
        // null.
        return (ret == 0 ? Arrays.copyOfRange(version, 4, 8) : null);
    }

    @Override
    public void close() {
        if (commPort != null) {
            commPort.close();
            commPort.flush();
        }
        // Dropping channel and setting stopped makes a running listener loop exit on its next
        // pass; later calls that use channel need a new init.
        commPort = null;
        channel = null;
        stopped = true;
        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread.interrupt();
        }
        workerThread = null;
    }
}
