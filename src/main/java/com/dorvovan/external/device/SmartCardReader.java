/*
 * Drives a smart card reader over a serial port through one shared instance. Open takes or creates
 * a CommPort and wraps it in a StateMachineFrameComm, which hands each incoming frame to the
 * FrameHandlers registered with it. Blocking commands (power, activate, APDU, LED, beep, cancel)
 * go through transceive: it registers a one-shot handler, sends a frame, waits on a latch up to a
 * timeout, then reads the reply from pendingResponses. Scan, search and read go through
 * startAsync, which does the same wait on a CommandThread and reports through a FrameListener;
 * those latches sit in pendingLatches so cancel can release them. Every command needs a successful
 * open first, and close undoes it.
 */
package com.dorvovan.external.device;

import android.content.Context;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.external.comm.FrameHandler;
import com.dorvovan.external.comm.StateMachineFrameComm;
import com.dorvovan.external.utils.UsbSerialComm;

import device.protocol.CommandFrame;
import device.protocol.FrameListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 连接外设智能读卡器设备的外设管理类，实现操作外设、接收外设数据的功能
 */
public class SmartCardReader implements Device {
    /**
     * Created eagerly, so every caller of getInstance shares the same port, dispatcher and
     * response map.
     */
    private static SmartCardReader instance = new SmartCardReader();
    private Context context;
    /**
     * Replies are keyed by the hex form of the sub-command byte, so all commands that share a
     * sub-command share one slot; a taken entry is set to null rather than removed.
     */
    private Map<String, CommandFrame> pendingResponses = new HashMap<>();

    /**
     * Set by open(CommPort) and cleared by close; isClosed and startAsync both depend on it being
     * non-null.
     */
    CommPort commInterface;
    StateMachineFrameComm subject;
    /**
     * Holds only the port created by open(Context); while it is non-null, open(Context) returns 0
     * without reconnecting.
     */
    private CommPort openedComm = null;
    private int vendorId = 0xB601;
    private int productId = 0x294A;
    /**
     * Stops startScan from starting a second scan; cleared by the scan close callback, by cancel
     * and by close.
     */
    boolean scanning = false;

    /**
     * Latches of running CommandThreads; cancel counts each one down so waiting threads wake
     * early.
     */
    Set<CountDownLatch> pendingLatches = Collections.synchronizedSet(new HashSet<>());

    private SmartCardReader() {
    }

    public static SmartCardReader getInstance() {
        return instance;
    }

    /**
     * Returns the number of reply bytes copied into responseData, 0 when the reply or the buffer
     * has no data, -1 on send failure or an 0xF3 reply, and -3 on timeout or when no reply was
     * stored. The times value matters only for 0x20 frames: with 0 such a frame counts as the
     * reply, and with any other value it is skipped and the wait goes on.
     */
    private int transceive(int times, byte cmd, byte xmdt, byte[] requestData, byte[] responseData, final int timeout) {
        Logger2.info("timeout = {}", timeout);
        final String frameKey = ByteUtils2.byteToHex(xmdt);
        final CountDownLatch latch = new CountDownLatch(1);
        Logger2.info("currentThread = {}, Priority {}", Thread.currentThread(), Thread.currentThread().getPriority());
        boolean responsed = false;
        int ret;
        FrameHandler handler = new FrameHandler(commInterface) {
            @Override
            public void onFrame(CommandFrame frame) {
                // Frames whose sub-command is not 0x20 are sorted here; 0x20 frames go to the else
                // branch below.
                if(frame.subCommand != (byte)0x20) {

                    // An 0x2F frame releases the wait without storing anything, so the caller
                    // finds an empty slot and returns -3.
                    if (frame.subCommand == (byte)0x2f) {
                        Logger2.debug("response Data error");
                        latch.countDown();
                        return;
                    } else {
                        // Extra 0x40 with data[1] zero is an intermediate frame: returning without
                        // counting down keeps the caller waiting for the real reply.
                        if (frame.extra == 0x40 && frame.data[1] == 0x00) {
                            Logger2.debug("上电正确，正在寻卡");
                            return;
                        } else if (frame.extra == 0x46) {
                            Logger2.debug("cmd exec ok");
                            storeResponse(frameKey, frame);
                            latch.countDown();
                            return;
                        }
                    }
                } else {
                    // 仅 times 为 0 的命令把确认帧当作响应
                    if (times != 0) {
                        return;
                    }
                }

                // Reached by any other frame, and by an 0x20 frame when times is 0; it becomes the
                // reply.
                storeResponse(frameKey, frame);
                latch.countDown();
            }
        };
        //build frame
        CommandFrame cmdFrame = buildFrame(cmd, xmdt, requestData);
        //发送命令
        subject.addListener(handler);
        ret = handler.send(cmdFrame);
        if (ret < 0) {
            Logger2.info("sendData err = {}", ret);
            // Removed on send failure so the unused handler does not keep receiving frames.
            subject.removeListener(handler);
            return -1;
        }

        try {
            // False on timeout; an interrupt also leaves responsed false, which yields -3.
            responsed = latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The handler is removed before the slot is read, so no later frame can replace the reply
        // being taken.
        subject.removeListener(handler);
        CommandFrame frame = takeResponse(frameKey);
        if (!responsed || frame == null) {
            Logger2.info("time out");
            ret = -3;
        } else if (frame.subCommand == (byte) 0xF3) {
            ret = -1;
        } else {
            if (frame.data == null || responseData == null) {
                return 0;
            }

            // The copy is cut to the smaller length; for example 200 data bytes into a 128-byte
            // buffer copies and returns 128.
            ret = Math.min(responseData.length, frame.data.length);
            System.arraycopy(frame.data, 0, responseData, 0, ret);
        }
        return ret;
    }

    /**
     * Returns -2 when the request, listener or port is null, otherwise 0 at once; the outcome
     * arrives later through the listener, called from the CommandThread or the frame dispatcher.
     */
    private int startAsync(int times, CommandFrame request, int timeout, final FrameListener onFrameListener) {
        if (request == null || onFrameListener == null || commInterface == null) {
            return -2;
        }

        Logger2.info("timeout = {}", timeout);
        final CommandThread thread = new CommandThread(this, times, onFrameListener, request, timeout);
        thread.start();

        return 0;
    }

    /**
     * Header 0x01 and flag 0x03 are fixed; the request array is assigned to the frame as is, not
     * copied.
     */
    private CommandFrame buildFrame(byte cmd, byte xmdt, byte[] requestData) {

        CommandFrame frame = new CommandFrame();
        frame.header = 0x01;
        frame.flag = 0x03;
        frame.subCommand = xmdt;
        frame.command = cmd;
        frame.data = requestData;

        return frame;
    }

    /**
     * Reading empties the slot, so one stored reply is handed out at most once.
     */
    private CommandFrame takeResponse(String frameKey) {
        CommandFrame frame = pendingResponses.get(frameKey);
        if (frame != null) {
            pendingResponses.put(frameKey, null);
        }
        return frame;
    }

    private void storeResponse(String frameKey, CommandFrame frame) {
        pendingResponses.put(frameKey, frame);
    }

    /**
     * method: 注册 VID PID
     */
    public void setVidPid(int vid, int pid) {
        vendorId = pid;
        productId = vid;
    }

    /**
     * method: 打开外设设备
     */
    public int open(Context context) {
        // Reuses an existing port if one is open; otherwise creates one from the stored ids,
        // passing productId before vendorId.
        this.context = context;
        if (openedComm == null) {
            openedComm = UsbSerialComm.createConnection(context, productId, vendorId);

            if (openedComm == null) {
                return -1;
            } else {
                int ret = open(openedComm);
                // On failure the new port is flushed and dropped so the next call tries to create
                // it again.
                if ( ret != 0) { openedComm.flush(); openedComm = null; }
                return ret;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns -2 for a null port and any non-zero available() value as an error; on 0 it clears
     * old replies and builds a new dispatcher with a 5/5 schedule.
     */
    @Override
    public int open (CommPort commInterface) {
        if (commInterface == null) {
            Logger2.info("commInterface null");
            return -2;
        }
        this.commInterface = commInterface;

        this.commInterface.flush();
        int ret = this.commInterface.available();
        if (ret != 0) {
            Logger2.info("commOpen err = {}", ret);
            return ret;
        }
        // Old replies are dropped so a reply from an earlier session cannot be taken as a new one.
        pendingResponses.clear();
        subject = new StateMachineFrameComm(this.commInterface);
        subject.setScheduleTiming(5, 5);
        return ret;
    }

    /**
     * method: 智能卡上电
     */
    public byte[] powerOn(int timeout, boolean ucVpp, boolean ucClkFreq) {
        byte[] RequestData = new byte[3];
        byte[] ResponseData = new byte[128];

        if (isClosed()) {
            return null;
        }

        RequestData[0] = (byte) 0x40;
        RequestData[1] = (byte) 3;
        // Flag bits: ucVpp sets 0x04 and ucClkFreq sets 0x01, so both true gives 0x05 and both
        // false gives 0.
        RequestData[2] = (byte) ((ucVpp ? 4 : 0) | (ucClkFreq ? 1 : 0));

        Logger2.debug("Enter powerOn");

        // With times 3, 0x20 frames are skipped and only a data reply ends the wait.
        int ret = transceive(3, (byte) 0x12, (byte) 0xDB, RequestData, ResponseData, timeout);
        Logger2.info("powerOn ret = {}", ret);
        if (ret < 0) return null;

        // The result is trimmed to the bytes actually received; ret 20 gives a 20-byte array, ret
        // 0 an empty one.
        return Arrays.copyOf(ResponseData, ret);
    }

    /**
     * method: 智能卡下电
     */
    public int powerOff() {

        byte[] RequestData = new byte[1];
        byte[] ResponseData = new byte[128];

        Logger2.debug("Enter powerOff");
        if (isClosed()) {
            return -1;
        }

        RequestData[0] = (byte) 0x43;

        // Fixed one-second timeout; any negative result collapses to -1.
        int ret = transceive(2, (byte) 0x12, (byte) 0xDB, RequestData, ResponseData, 1000);
        Logger2.info("powerOff ret = {}", ret);
        if (ret < 0) return -1;

        return 0;
    }

    /**
     * method: 智能卡激活
     */
    public byte[] activate() {

        byte[] RequestData = new byte[1];
        byte[] ResponseData = new byte[128];
        Logger2.debug("Enter active");
        if (isClosed()) {
            return null;
        }

        RequestData[0] = (byte) 0x41;

        int ret = transceive(2, (byte) 0x12, (byte) 0xDB, RequestData, ResponseData, 1000);
        Logger2.info("active {}", ret);
        if (ret < 0) return null;

        return Arrays.copyOf(ResponseData, ret);
    }

    /**
     * method: 与智能卡进行APDU通信
     */
    public int exchangeApdu(byte[] apduRequest, byte[] apduResponse, int[] apduResponseLength, int timeout) {
        int ret;

        // The request is 0x42, 0, then the APDU, so apduRequest may be at most 382 bytes; only 2 +
        // its length bytes are sent.
        byte[] RequestData = new byte[384];
        byte[] ResponseData = new byte[256 + 64];

        if (isClosed()) {
            return -1;
        }

        RequestData[0] = (byte) 0x42;
        RequestData[1] = 0;
        System.arraycopy(apduRequest, 0, RequestData, 2, apduRequest.length);

        ret = transceive(2, (byte) 0x15, (byte) 0xDB, Arrays.copyOf(RequestData, 2 + apduRequest.length), ResponseData, timeout);

        Logger2.info("After exchangeApdu ret = {}", ret);
        if (ret < 0) {
            Logger2.info("search ret = {}", ret);
            return ret;
        } else if (ResponseData[0] == 0x42 && ResponseData[1] == 0
                && ret >= 3 && ret - 3 <= apduResponse.length) {
            apduResponseLength[0] = ret - 3;
            System.arraycopy(ResponseData, 3, apduResponse, 0, apduResponseLength[0]);
            String resp = ByteUtils2.bytesToHex(Arrays.copyOfRange(ResponseData, 3, ret));
            Logger2.info("RAPDU = {}", resp);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * method: 用于控制LED的亮灭
     */
    public int controlLed(boolean led_R, boolean led_Y, boolean led_G, boolean led_B) {
        // The transceive result is returned unchanged, so success is a non-negative byte count
        // rather than 0.
        int ret;
        byte[] RequestData = new byte[5];
        byte[] ResponseData = new byte[128];

        Logger2.debug("Enter controlLed");
        if (isClosed()) {
            return -1;
        }

        RequestData[0] = (byte) 0x69;
        RequestData[1] = (byte) (led_R ? 1 : 0);
        RequestData[2] = (byte) (led_Y ? 1 : 0);
        RequestData[3] = (byte) (led_G ? 1 : 0);
        RequestData[4] = (byte) (led_B ? 1 : 0);

        ret = transceive(2, (byte) 0x12, (byte) 0xDB, RequestData, ResponseData, 1000);
        Logger2.info("controlLed {}", ret);
        if (ret < 0) {
            Logger2.debug("controlLed ret {}", ret);
        }

        return ret;
    }

    /**
     * method: 启动主动寻卡功能
     */
    public int startScan(final int timeout, final FrameListener onFrameListener) {
        // Returns -1 when closed or already scanning; timeout is in seconds and is multiplied by
        // 1000 before startAsync.
        int ret;
        byte[] RequestData = new byte[8];
        Logger2.debug("Enter startScan");

        if (isClosed()) {
            return -1;
        }

        if (scanning) {
            Logger2.debug("Scanning...");
            return -1;
        }

        scanning = true;
        final ScanWakeListener wakeListener = new ScanWakeListener(this, onFrameListener);
        // This request differs from the one ScanWakeListener sends only in its last byte, 0x31
        // here and 0x30 there.
        RequestData[0] = (byte) 0x01;
        RequestData[1] = (byte) 0x17;
        RequestData[2] = (byte) 0x00;
        RequestData[3] = (byte) 0x60;
        RequestData[4] = (byte) 0x00;
        RequestData[5] = (byte) 0x02;
        RequestData[6] = (byte) 0x1B;
        RequestData[7] = (byte) 0x31;


        ret = startAsync(2, buildFrame((byte) 0x15, (byte) 0xDC, RequestData), timeout * 1000, wakeListener);
        Logger2.info("start = {}", ret);

        return ret;
    }

    /**
     * When the scan reports, it sends the follow-up request in mode 1 with a 500 ms timeout, then
     * passes the data on with its first six bytes removed, or null when it has six bytes or fewer.
     */
    class ScanWakeListener implements FrameListener {
        final SmartCardReader reader;
        final FrameListener listener;

        ScanWakeListener(SmartCardReader reader, FrameListener frameListener) {
            this.reader = reader;
            this.listener = frameListener;
        }

        @Override
        public void onData(int err, byte[] frameData) {
            byte[] RequestData = new byte[8];
            Logger2.info("wake = {}", err);
            String resp = ByteUtils2.bytesToHex(frameData);
            Logger2.info("data = {}", resp);
            CommandFrame respFrame;

            ScanCloseListener onScanCloseListener = new ScanCloseListener(this);

            RequestData[0] = (byte) 0x01;
            RequestData[1] = (byte) 0x17;
            RequestData[2] = (byte) 0x00;
            RequestData[3] = (byte) 0x60;
            RequestData[4] = (byte) 0x00;
            RequestData[5] = (byte) 0x02;
            RequestData[6] = (byte) 0x1B;
            RequestData[7] = (byte) 0x30;

            respFrame = reader.buildFrame((byte) 0x15, (byte) 0xDC, RequestData);
            // The follow-up runs on its own CommandThread, so this callback does not wait for it.
            reader.startAsync(1, respFrame, 500, onScanCloseListener);
            if (frameData == null || frameData.length <= 6) {
                listener.onData(err, null);
            } else {
                listener.onData(err, Arrays.copyOfRange(frameData, 6, frameData.length));
            }
        }

        /**
         * Clears scanning on any callback, including the -1 send failure and the -3 timeout
         * reports, so a new scan can start.
         */
        class ScanCloseListener implements FrameListener {
            final ScanWakeListener wakeListener;

            ScanCloseListener(ScanWakeListener wakeListener) {
                this.wakeListener = wakeListener;
            }

            @Override
            public void onData(int err, byte[] frameData) {
                wakeListener.reader.scanning = false;
                Logger2.info("close = {}", err);
            }
        }
    }

    /**
     * method: 异步查询，结果通过回调返回
     */
    public int searchCert(final int secTimeout, final FrameListener listener) {
        // Seconds become milliseconds, and the same value is written big-endian into bytes 6 to 9;
        // for example 30 gives 30000, sent as 00 00 75 30.
        final int timeout = secTimeout * 1000;
        Logger2.debug("Enter searchCert");
        int ret;
        byte[] RequestData = new byte[36];

        if (isClosed()) {
            return -1;
        }
        FrameListener onFrameListener = (err, data) -> {
            Logger2.info("searchCert | onFrameListener = {}", err);
            // Success needs exactly seven bytes with a zero last byte; only the status is passed
            // on, never the data.
            if (data == null || data.length != 7) {
                listener.onData(-1, null);
            } else {
                String resp = ByteUtils2.bytesToHex(data);
                Logger2.info("data = {}", resp);
                int result = data[6] == 0 ? 0 : -1;
                listener.onData(result, null);
            }
        };

        RequestData[0] = (byte) 0x01;
        RequestData[1] = (byte) 0x12;
        RequestData[2] = (byte) 0x00;
        RequestData[3] = (byte) 0x03;
        RequestData[4] = (byte) 0x00;
        RequestData[5] = (byte) 0x04;
        RequestData[6] = (byte) ((timeout >> 24) & 0xff);
        RequestData[7] = (byte) ((timeout >> 16) & 0xff);
        RequestData[8] = (byte) ((timeout >> 8) & 0xff);
        RequestData[9] = (byte) ((timeout) & 0xff);

        // Only the first 10 of the 36 buffer bytes are sent.
        ret = startAsync(2, buildFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(RequestData, 10)), timeout, onFrameListener);
        Logger2.info("start searchCert = {}", ret);

        return ret;
    }

    /**
     * method: 异步读取数据，结果通过回调返回
     */
    public int readCert(int timeout, FrameListener listener) {
        Logger2.debug("Enter readCert");
        int ret;
        byte[] RequestData = new byte[36];

        if (isClosed()) {
            return -1;
        }
        FrameListener onFrameListener = (err, data) -> {
            Logger2.info("readCert | onFrameListener = {}", err);
            // More than 512 bytes are required; the first six header bytes are stripped before the
            // data is passed on.
            if (data == null || data.length <= 512) {
                listener.onData(-1, null);
            } else {
                String resp = ByteUtils2.bytesToHex(data);
                Logger2.info("data = {}", resp);
                listener.onData(0, Arrays.copyOfRange(data, 6, data.length));
            }
        };

        RequestData[0] = (byte) 0x01;
        RequestData[1] = (byte) 0x12;
        RequestData[2] = (byte) 0x00;
        RequestData[3] = (byte) 0x05;
        RequestData[4] = (byte) 0x00;
        RequestData[5] = (byte) 0x01;
        RequestData[6] = (byte) 0x00;

        // Seven request bytes are sent, and timeout is in seconds.
        ret = startAsync(2, buildFrame((byte) 0x15, (byte) 0xDC, Arrays.copyOf(RequestData, 7)), timeout * 1000, onFrameListener);
        Logger2.info("start readCert = {}", ret);
        if (ret < 0) {
            Logger2.debug("readCert ret {}", ret);
            return ret;
        }

        return ret;
    }

    /**
     * Runs one async command: register the handler, send, wait, unregister. Send failure is
     * reported as -1 and timeout as -3; replies themselves are reported by ResponseSubject on the
     * dispatcher's thread.
     */
    class CommandThread extends Thread {
        final int mode;
        final FrameListener listener;
        final CommandFrame frame;
        final int timeout;

        final SmartCardReader reader;

        int result;
        boolean responsed = false;
        final CountDownLatch latch = new CountDownLatch(1);


        CommandThread(SmartCardReader reader, int times, FrameListener onFrameListener, CommandFrame request, int mTimeout) {
            this.reader = reader;
            mode = times;
            listener = onFrameListener;
            frame = request;
            timeout = mTimeout;
        }

        @Override
        public void run() {
            super.run();

            // 发送命令
            ResponseSubject responseSubject = new ResponseSubject(this, reader.commInterface);

            // 收取命令
            reader.pendingLatches.add(latch);
            // The latch is registered before sending so cancel can release it; a release by cancel
            // makes await return true, so no -3 is then reported.
            try {
                reader.subject.addListener(responseSubject);
                // The frame is sent after the listener is registered, the same order as in
                // transceive.
                result = responseSubject.send(frame);
                if (result < 0) {
                    Logger2.info("sendData err = {}", result);
                    reader.pendingLatches.remove(latch);
                    reader.subject.removeListener(responseSubject);
                    listener.onData(-1, null);
                    return;
                }
                try {
                    responsed = latch.await(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Logger2.info("countDownLatch InterruptedException");
                    return;
                }

                reader.pendingLatches.remove(latch);
                reader.subject.removeListener(responseSubject);
            } catch (NullPointerException e) {
                Logger2.info("mSubject a null object reference");
                return;
            }

            // Only the timeout needs a report here, since every other outcome was already reported
            // by ResponseSubject.
            if (!responsed) {
                listener.onData(-3, null);
                return;
            }
        }

        class ResponseSubject extends FrameHandler {
            final CommandThread thread;

            ResponseSubject(CommandThread thread, CommPort commInterface) {
                super(commInterface);
                this.thread = thread;
            }


            @Override
            public void onFrame(CommandFrame frame) {
                // 0x20 frames are only logged and never end the wait.
                if (frame.subCommand == (byte) 0x20) {
                    Logger2.info("notifyMessage Ok data");
                } else if (frame.subCommand == (byte) 0xDC && frame.data != null && frame.data.length == 7) {
                    // This fixed pattern ends the wait only in mode 1, the scan follow-up; in
                    // other modes the wait continues.
                    if (Arrays.equals(ByteUtils2.hexToBytes("01170060000106"), frame.data)) {
                        Logger2.debug("response scan ack");
                        if (thread.mode == 1) {
                            thread.listener.onData(0, null);
                            thread.latch.countDown();
                        }
                    } else if (Arrays.equals(ByteUtils2.hexToBytes("01120003000100"), frame.data)) {
                        Logger2.debug("response read cert");
                        thread.listener.onData(0, frame.data);
                        thread.latch.countDown();
                    } else {
                        thread.listener.onData(-1, null);
                        thread.latch.countDown();
                    }
                } else {
                    // An intermediate frame is only logged, which keeps the thread waiting.
                    if (frame.extra == 0x40 && frame.data != null && frame.data[1] == 0x00) {
                        Logger2.debug("上电正确，正在寻卡");
                    } else if (frame.extra == 0x46) {
                        Logger2.debug("cmd exec ok");
                        thread.listener.onData(0, frame.data);
                        thread.latch.countDown();
                    } else {
                        thread.listener.onData(0, frame.data);
                        thread.latch.countDown();
                    }
                }
            }
        }

    }

    /**
     * method: 响指示音
     */
    public int beep(byte ucBeepTime) {
        // ucBeepTime also sets how many 0x21 bytes follow, so it must be at most 30 to fit the
        // 36-byte buffer; 3 gives m of 9, and zero or negative adds none.
        int ret;
        byte[] RequestData = new byte[36];
        byte[] ResponseData = new byte[2048];

        Logger2.debug("Enter beeper");
        if (isClosed()) {
            return -1;
        }

        RequestData[0] = (byte) 0x01;
        RequestData[1] = (byte) 0x10;
        RequestData[2] = (byte) 0x10;
        RequestData[3] = (byte) 0x12;
        RequestData[4] = (byte) 0x01;
        RequestData[5] = ucBeepTime;


        int m = 6;
        for (int i = 0; i < ucBeepTime; i++) {
            RequestData[m++] = (byte) 0x21;
        }

        // Uses a 30-second timeout; any negative result is reported as -1.
        ret = (transceive(2, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(RequestData, m), ResponseData, 30 * 1000));
        Logger2.info("play {}", ret);
        if (ret < 0) {
            Logger2.debug("play ret {}", ret);
            return -1;
        }

        return 0;
    }

    /**
     * method: 取消读取数据
     */
    public void cancel() {
        byte[] ResponseData = new byte[128];
        // Cleared even when the device is closed, so a scan can be started again after reopening.
        scanning = false;

        if (isClosed()) {
            return;
        }
        Logger2.debug("Enter cancel");


        // The set is locked while iterating, as Collections.synchronizedSet requires, so threads
        // cannot add or remove latches meanwhile.
        synchronized (pendingLatches) {
            for (CountDownLatch item : pendingLatches) {
                try{
                    item.countDown();
                }catch (NullPointerException e){
                    Logger2.info("countDownLatch a null object reference");
                }
            }
        }


        // With times 0 a 0x20 frame counts as the reply; the short 100 ms result is only logged.
        int ret = transceive(0, (byte) 0x13, (byte) 0x8c, null, ResponseData, 100);
        Logger2.info("cancel ret = {}", ret);
        // Drops every handler, including any CommandThread handler still registered.
        subject.clearListeners();

    }

    /**
     * method: 关闭外设
     */
    @Override
    public void close() {
        // Clears the scan flag and all connection state so isClosed reports true until open is
        // called again.
        scanning = false;
        if (commInterface != null) {
            commInterface.close();
            commInterface.flush();
        }

        openedComm = null;
        commInterface = null;

        if (subject != null) {
            subject.clearListeners();
        }

        subject = null;
        // Pending replies are dropped so none carries over into the next open.
        pendingResponses.clear();

    }

    /**
     * method: 判断外设是否关闭
     */
    @Override
    public boolean isClosed() {
        // Both the port and the dispatcher must be set; open(CommPort) can set the port without
        // creating the dispatcher.
        if (commInterface == null || subject == null) {
            Logger2.info("Device is closed!");
            return true;
        }

        return false;
    }
}
