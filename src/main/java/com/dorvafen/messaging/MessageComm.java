/*
 * Routes every exchange with the card terminal through one static active channel and a background
 * receive thread. init selects the channel for a ConnectType and starts the thread once. The
 * thread assembles frames that begin with "MF". Frames whose id byte answers the last sent message
 * id, and every frame on the serial port, go into receivedQueue; other frames are handled at once
 * as log text, parameter or progress events. The sendAndReceive variants encode an SdkCommand and
 * write it in chunks through the synchronized transmit methods. They then poll the queue in
 * waitForResponse, so init must run before any send for replies to arrive. Failures come back as
 * negative TRANSERROR codes, which errorToResult maps to ErrorCode2.
 */
package com.dorvafen.messaging;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.audio.AudioRecorder;
import com.mf.mpos.message.comm.BluetoothComm;
import com.mf.mpos.message.comm.Comm;
import com.mf.mpos.message.comm.CommAudio;
import com.mf.mpos.message.comm.CommBle;
import com.mf.mpos.message.comm.SerialComm;
import com.mf.mpos.message.comm.UsbCdcCamComm;
import com.mf.mpos.message.comm.UsbHidComm;
import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.PosConstants.ConnectType;
import com.mf.mpos.pub.PosConstants.ErrorCode2;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.util.ByteUtils3;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageComm {

    static String TAG = "MessageComm";


    static Comm bluetoothChannel = new BluetoothComm();
    static Comm audioChannel = new CommAudio();
    static Comm bleChannel = new CommBle();
    static Comm hidChannel = new UsbHidComm();
    static Comm otherChannel = new SerialComm();
    static Comm serialChannel = new UsbCdcCamComm();
    /**
     * The channel all reads, writes and connection checks go through; init replaces it when the
     * connect type changes.
     */
    static Comm activeChannel = bluetoothChannel;

    /**
     * Set once the active channel's init has run; destroy clears it so the next init initializes
     * the newly chosen channel.
     */
    static boolean bInit = false;
    static Context context = null;
    public static Context appContext = null;

    private static Thread receiveThread = null;

    /**
     * Read by the receive loop on each pass; destroy sets it and joins the thread, and init clears
     * it before starting a new thread.
     */
    private static boolean stopRequested = false;

    private static Runnable receiveTask = new Runnable() {

        // Handles unsolicited frames that are not replies to the current request. The command is
        // read through HexStream, and text frames are kept out of the hex dump.
        public void handlePacket(byte[] buffer, int cur) {
            HexStream stream = new HexStream(buffer, cur);
            int command = stream.getCmd();
            if (command != 0x1DAB) {
                ByteUtils3.logBytesLength(TAG, "handlerecv:", buffer, cur);
            }

            // 1DAB 文字信息，直接输出到日志
            if (command == 0x1DAB) {
                byte[] data = stream.readBytes();
                Log.v("Terminal", new String(data, SdkCommand.CHARSET));
            }
            // 800A 参数
            else if (command == 0x800A) {
                // The listener receives this flag, and when the flag is 4 it also receives the
                // number of '*' bytes in the whole frame.
                byte flag = stream.readByte();

                ReadCardParam.ReadCardCallback paramListener = Controller.paramListener;
                if (paramListener != null) {
                    paramListener.handleByte(flag);

                    // 统计报文中 '*' 的个数
                    int counts = countOccurrences(Arrays.copyOfRange(buffer, 0, cur), (byte) 42);

                    Controller.paramListener.handleByte(flag);
                    if (flag == 4)
                        Controller.paramListener.handleInt(counts);

                }
            }

            // 进度显示
            else if (command == 0x9015) {
                if (Controller.progressListener != null) {
                    // Parses again from the frame start, then reads two bytes as unsigned 0 to 255
                    // values, so 0xFF reaches onProgress as 255, not -1.
                    stream = new HexStream(buffer, cur);
                    byte flag = stream.readByte();
                    byte number = stream.readByte();
                    int i = (int) flag & 0xFF;
                    int j = (int) number & 0xFF;
                    Controller.progressListener.onProgress(i, j);
                }
            }
        }

        public int countOccurrences(byte[] array, byte target) {
            int count = 0;
            for (byte value : array) {
                if (value == target) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public void run() {

            // offset counts bytes of the current frame already in buffer, and len is the full
            // frame size once the header is known; both persist across loop passes so a frame may
            // arrive in several reads.
            int offset = 0;
            int len = 0;
            byte[] buffer = new byte[4 * 1024];
            Log.w(TAG, "recv runnable ");
            while (!stopRequested) {

                // While disconnected, the loop only sleeps 1 ms per pass and keeps any partial
                // frame.
                if (activeChannel.isConnected()) {
                    try {
                        int avaliable = activeChannel.available();
                        if (avaliable <= 0) {
                            Thread.sleep(1);
                        } else {

                            // read header
                            if (offset == 0) {
                                // Resynchronizes byte by byte: a byte other than 'M', or an 'M'
                                // not followed by 'F', is dropped and offset stays 0.
                                int read = activeChannel.read(buffer, 0, 1);
                                if (read == 1 && buffer[0] == 'M') {
                                    int read2 = activeChannel.read(buffer, 1, 1);
                                    if (read2 == 1 && buffer[1] == 'F') {//MF
                                        offset = 2;
                                        len = 0;
                                    }
                                }
                            }
                            //后两位数据长度
                            if (offset >= 2 && offset < 4) {
                                // The read may return fewer bytes than asked, so the two length
                                // bytes can complete over later passes.
                                offset += activeChannel.read(buffer, offset, 4 - offset);
                                if (offset == 4) {
                                    String highPart = String.format("%02x", buffer[2] & 0xff);
                                    String lowPart = String.format("%02x", buffer[3] & 0xff);
                                    // The two length bytes are BCD digits. For example, 0x01 0x23
                                    // gives "01" and "23", so 1 * 100 + 23 + 6 = 129 bytes in the
                                    // frame. The 6 adds the header and length bytes to the counted
                                    // body.
                                    len = Integer.parseInt(highPart) * 100 + Integer.parseInt(lowPart) + 6;
                                    if (len > buffer.length) {
                                        Log.e(TAG, "frame length exceeds buffer:" + len);
                                        offset = 0;
                                        len = 0;
                                    }
                                }
                            }

                            if (offset >= 4) {
                                // Reads only up to len, so bytes of the following frame stay in
                                // the channel for the next pass.
                                offset += activeChannel.read(buffer, offset, len - offset);
                                if (offset == len) {

                                    boolean isid = false;
                                    int curid = SdkCommand.messageId;

                                    int desid = curid + 1;
                                    // Byte 7 holds the message id as a signed Java byte.
                                    int responseId = buffer[7];
                                    if (desid == responseId) {
                                        isid = true;
                                    }
                                    // When the sent id is 0x7F, the expected id 0x80 cannot appear
                                    // in a signed byte, so an id of 0 is accepted as the wrapped
                                    // answer.
                                    if (curid == 0x7F && responseId == 0) {
                                        isid = true;//放放行
                                    }

                                    Log.w(TAG, "MessageSend.ID:" + SdkCommand.messageId);
                                    Log.w(TAG, "isid:" + isid);
                                    if (isid || getChannelType() == ConnectType.SERIAL_PORT) {
                                        QueuedMessage msg = new QueuedMessage();
                                        // The frame is copied because buffer is reused for the
                                        // next frame as soon as offset resets.
                                        byte[] array = new byte[offset];
                                        msg.data = array;
                                        msg.length = offset;
                                        ByteUtils3.copyBytes(array, buffer, offset);
                                        Log.w(TAG, "queueMessage data:" + msg.length);
                                        receivedQueue.add(msg);
                                    } else {
                                        handlePacket(buffer, offset);
                                    }
                                    offset = 0;
                                    len = 0;
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A length that is not BCD drops the frame, as a length over the buffer does.
                        Log.e(TAG, "frame length is not BCD:" + e.getMessage());
                        offset = 0;
                        len = 0;
                    } catch (Exception e) {
                        // Other read failures pause 300 ms and keep offset and len, so a partial
                        // frame continues after the pause.
                        Log.e(TAG, "socket read fail." + e.getMessage());

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                ByteUtils3.sleepQuietly(1);
            }// while

        }

    };
    /**
     * Holds copies of reply frames handed from the receive thread to waitForResponse; the
     * concurrent queue lets both threads use it without locking.
     */
    private static ConcurrentLinkedQueue<MessageComm.QueuedMessage> receivedQueue = new ConcurrentLinkedQueue<>();
    /**
     * Volatile so a cancel set on one thread stops the wait loops on another. transmit and
     * transmitWithOptions reset it to false on entry, so a cancel made before a call has no effect
     * on that call.
     */
    public static volatile boolean cancelled = false;

    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        MessageComm.enabled = enabled;
    }

    /**
     * sendAndReceive
     *
     * @param stream
     * @return
     */
    public static HexStream sendAndReceive(SdkCommand stream) {
        return sendAndReceiveWithTimeout(stream, 5 * 1000);//默认超时时间5s
    }

    public static HexStream sendAndReceiveWithTimeout(SdkCommand sreq, int timeout)//同步发送接收数据
    {
        SdkCommand req = sreq;

        Log.d(TAG, "blue_comm_prc timeout:" + timeout);

        // The -2 length here matches the SENDERROR code.
        if (MessageComm.isConnected() == false) {
            return new HexStream(null, -2);
        }
        // Frames must fit in 4096 bytes; a null request sends nothing but still waits for a reply.
        byte[] sendBuff = new byte[4096];
        byte[] recvBuff = new byte[4096];

        int sendlen = 0;
        if (req != null) {
            if (getChannelType() != ConnectType.SERIAL_PORT) {
                sendlen = req.encodeInto(sendBuff);
            } else {
                sendlen = req.encodeSerial(sendBuff);
            }
        }
        int recvlen;
        Log.d(TAG, "blue_comm_prc sendandrecv start");
        if (getChannelType() != ConnectType.SERIAL_PORT) {
            recvlen = transmit(sendBuff, sendlen, recvBuff, timeout);
        } else {
            // On the serial port the payload is written in chunks of up to 5000 bytes, and two
            // response frames are awaited.
            recvlen = transmitWithOptions(sendBuff, sendlen, recvBuff, timeout, false, 5000);
        }
        Log.d(TAG, "sendandrecv len:" + recvlen);
        if (recvlen == TRANSERROR.DISCONNECTERROR.toInt()) {
            // connect error recovery
            Log.w(TAG, "TRANSERROR.DISCONNECTERROR disconnectPos");

            // The disconnect code is still wrapped and returned, so callers see the failure
            // through HexStream.
            Controller.disconnectPos();
            //proceed to MessageRecv and fail automatically
        }

        Log.d(TAG, "blue_comm_prc sendandrecv end");

        HexStream ret = new HexStream(recvBuff, recvlen);
        Log.d(TAG, "MessageRecv ret.getResult():" + ret.getResult());

        Log.d(TAG, "blue_comm_prc MessageRecv end");

        // A CANCEL result also ends the controller's session before returning.
        if (ret.getResult() == ErrorCode2.CANCEL) {
            Controller.cancelSession();
        }

        return ret;
    }

    /**
     * @param sreq
     * @param timeout
     * @return
     */
    public static HexStream sendAndReceiveLarge(SdkCommand sreq, int timeout)//同步发送接收数据
    {
        SdkCommand req = sreq;

        Log.d(TAG, "blue_comm_prc timeout:" + timeout);

        if (MessageComm.isConnected() == false) {
            return new HexStream(null, -2);
        }
        // Same flow as sendAndReceiveWithTimeout, but buffers are 10000 bytes and serial chunks
        // are up to 9000 bytes.
        byte[] sendBuff = new byte[10000];
        byte[] recvBuff = new byte[10000];

        int sendlen = 0;
        if (req != null) {
            if (getChannelType() != ConnectType.SERIAL_PORT) {
                sendlen = req.encodeInto(sendBuff);
            } else {
                sendlen = req.encodeSerial(sendBuff);
            }
        }
        int recvlen;
        Log.d(TAG, "blue_comm_prc sendandrecv start");
        if (getChannelType() != ConnectType.SERIAL_PORT) {
            recvlen = transmit(sendBuff, sendlen, recvBuff, timeout);
        } else {
            recvlen = transmitWithOptions(sendBuff, sendlen, recvBuff, timeout, false, 9000);
        }
        Log.d(TAG, "sendandrecv len:" + recvlen);
        if (recvlen == TRANSERROR.DISCONNECTERROR.toInt()) {
            // connect error recovery
            Log.w(TAG, "TRANSERROR.DISCONNECTERROR disconnectPos");

            Controller.disconnectPos();
            //proceed to MessageRecv and fail automatically
        }
        Log.d(TAG, "blue_comm_prc sendandrecv end");

        HexStream ret = new HexStream(recvBuff, recvlen);
        Log.d(TAG, "MessageRecv ret.getResult():" + ret.getResult());

        Log.d(TAG, "blue_comm_prc MessageRecv end");

        if (ret.getResult() == ErrorCode2.CANCEL) {
            Controller.cancelSession();
        }

        return ret;
    }

    /**
     * @param sreq
     * @param timeout
     * @return
     */
    public static HexStream sendAndReceiveWithRetry(SdkCommand sreq, int timeout, int trycount)
    {
        HexStream stream = null;
        HexStream recvmsg = null;
        //超时时重试，最多 trycount 次
        while (trycount > 0) {
            recvmsg = sendAndReceiveWithTimeout(sreq, timeout);
            stream = recvmsg;
            if (recvmsg.getResult() == ErrorCode2.TIMEOUT) {
                trycount--;
                Log.w(TAG, "blue_comm_prc TIMEOUT trycount " + trycount);
            } else {
                break;
            }
        }
        stream = recvmsg;
        return stream;
    }


    public static HexStream sendRawAndReceive(byte[] data, int timeout) {
        byte[] sendBuff = data;
        byte[] recvBuff = new byte[4096];

        int recvlen;

        // Sends the bytes as given, without encoding; immediateResponse true makes the first reply
        // final even on the serial port.
        recvlen = transmitWithOptions(sendBuff, sendBuff.length, recvBuff, timeout, true, 9000);
        Log.d(TAG, "sendandrecv len:" + recvlen);
        if (recvlen == TRANSERROR.DISCONNECTERROR.toInt()) {
            // connect error recovery
            Log.w(TAG, "TRANSERROR.DISCONNECTERROR disconnectPos");

            Controller.disconnectPos();
            //proceed to MessageRecv and fail automatically
        }
        Log.d(TAG, "blue_comm_prc sendandrecv end");

        HexStream ret = new HexStream(recvBuff, recvlen);
        Log.d(TAG, "MessageRecv ret.getResult():" + ret.getResult());

        Log.d(TAG, "blue_comm_prc MessageRecv end");

        if (ret.getResult() == ErrorCode2.CANCEL) {
            Controller.cancelSession();
        }

        return ret;
    }

    public static void sendOnly(SdkCommand req)
    {
        if (MessageComm.isConnected() == false)
        {
            return;
        }

        // Sends without waiting for or reading any reply, and always uses encodeInto, even on the
        // serial port.
        byte[] sendBuff = new byte[4096];

        int sendlen = 0;
        if (req != null) {
            sendlen = req.encodeInto(sendBuff);
        }
        Log.d(TAG, "messageSend");
        int ret = sendBytes(sendBuff, sendlen);
        if (ret == TRANSERROR.DISCONNECTERROR.toInt()) {
            // connect error recovery
            Log.w(TAG, "TRANSERROR.DISCONNECTERROR disconnectPos");

            Controller.disconnectPos();
        }
    }

    public static void init(Context sContext, ConnectType connectType) {
        Log.w(TAG, "init " + sContext.toString() + " " + connectType.name());
        // A new context tears down the current thread and channel first.
        if (context != sContext) {
            destroy();
            context = sContext;
        }
        if (context != null) {
            appContext = context.getApplicationContext();
        }


        // Switching type stops the receive thread and releases the old channel before swapping.
        // Any type other than the four named ones selects BLE.
        if (getChannelType() != connectType) {
            destroy();
            if (connectType == ConnectType.BLUETOOTH) {
                activeChannel = bluetoothChannel;
            } else if (connectType == ConnectType.AUDIO) {
                activeChannel = audioChannel;
            } else if (connectType == ConnectType.HID) {
                activeChannel = hidChannel;
            } else if (connectType == ConnectType.SERIAL_PORT) {
                activeChannel = serialChannel;
            } else {
                activeChannel = bleChannel;
            }
        }

        if (bInit == false) {

            Log.w(TAG, "comm.init " + sContext.toString() + " " + connectType.name());
            activeChannel.init(sContext);

            bInit = true;
        }

        // Because destroy nulls receiveThread, the thread is restarted only after a destroy;
        // repeated init calls reuse it.
        if (receiveThread == null) {//防止重入
            receiveThread = new Thread(receiveTask);
            stopRequested = false;
            receiveThread.start();//只需要创建一次接收的线程

        }

    }


    /**
     * Maps the active channel's class back to a ConnectType. BluetoothComm and SerialComm both
     * fall through to BLUETOOTH.
     */
    public static ConnectType getChannelType() {
        if (activeChannel instanceof CommBle) {
            return ConnectType.BLE;
        } else if (activeChannel instanceof CommAudio) {
            return ConnectType.AUDIO;
        } else if (activeChannel instanceof UsbHidComm) {
            return ConnectType.HID;
        } else if (activeChannel instanceof UsbCdcCamComm) {
            return ConnectType.SERIAL_PORT;
        }
        return ConnectType.BLUETOOTH;
    }


    public static void destroy() {


        Log.w(TAG, "destory " + getChannelType().name());
        try {
            // The flag is set before join so the receive loop exits; join blocks until its current
            // pass finishes.
            stopRequested = true;

            if (receiveThread != null) {
                receiveThread.join();
                receiveThread = null;
            }

            activeChannel.release();

        } catch (Exception e) {
            e.printStackTrace();
        }

        bInit = false;
    }

    public static boolean isConnected() {
        return activeChannel.isConnected();
    }

    public static boolean connect(String deviceAddress) {
        cancelled = false;

        long t = System.currentTimeMillis();
        boolean result = activeChannel.connect(deviceAddress);
        Log.d(TAG, "comm.connect(address) = ret:" + result);
        Log.d(TAG, "comm.connect(address) = " + (System.currentTimeMillis() - t));
        return result;
    }

    public static void disconnect() {
        activeChannel.disconnect();
    }

    /**
     * @param data
     * @param offset 读取的偏移位置 包头无长度
     * @param len    读取字节的长度
     * @param wait   超时时间
     */
    static boolean readFully(byte[] data, int offset, int len, int wait) throws InterruptedException {
        int readback = 0;
        long t = System.currentTimeMillis();

        // Keeps reading until len bytes arrive at offset onward, wait ms pass or a cancel is seen.
        // It sleeps 10 ms only when nothing is available and returns true only on a full read.
        while (System.currentTimeMillis() - t < wait && !cancelled) {
            int cur = activeChannel.available();
            if (cur > 0) {
                readback += activeChannel.read(data, offset + readback, len - readback);
                if (readback == len) {
                    return true;
                }
                continue;
            }
            Thread.sleep(10);
        }
        return false;
    }


    /**
     * 收取消息队列，判断是否有完整的包，通过判断桢头，获取正确的桢
     */
    private static int waitForResponse(int timeout, byte[] recvBuff) {
        long t = System.currentTimeMillis();
        // Spins without sleeping while time remains, no cancel is set and the channel is
        // connected.
        while (System.currentTimeMillis() - t < timeout && !cancelled && activeChannel.isConnected()) {
            if (receivedQueue.isEmpty() == false) { //队列可能有多个数据，多次发送
                // Each queued frame is copied into recvBuff before its id is checked, so a
                // non-matching frame is dropped but its bytes remain in recvBuff.
                QueuedMessage msg = receivedQueue.poll();
                boolean isid = SdkCommand.messageId + 1 == msg.data[7];
                ByteUtils3.copyBytes(recvBuff, msg.data, msg.length);
                if (SdkCommand.messageId == 0x7F && msg.data[7] == 0 || isid) {
                    return msg.length;
                }
            }
        }

        Log.d(TAG, "ReceiveData_wait isCancel:" + cancelled);

        // Cancel takes precedence over disconnect, and disconnect over timeout, when picking the
        // error code.
        if (cancelled) {
            return TRANSERROR.USERCANCELERROR.toInt();
        } else if (!activeChannel.isConnected()) {
            return TRANSERROR.DISCONNECTERROR.toInt();
        } else {
            return TRANSERROR.RECVTIMEOUTERROR.toInt();
        }
    }


    public static void setCancelled(boolean bCancel) {
        cancelled = bCancel;
    }

    /**
     * return 错误信息
     *
     * @param commRecv　传输协议中的错误
     * @return ErrorCode result 错误信息（开发库）
     */
    public static ErrorCode2 errorToResult(int commRecv) {
        // SENDERROR and DISCONNECTERROR both map to CONNDISCONNECT. Any other value, including a
        // positive length, gives OTHERERR.
        if (commRecv == TRANSERROR.CONNECTERROR.toInt())
            return ErrorCode2.CONNFAIL;
        else if (commRecv == TRANSERROR.SENDERROR.toInt())
            return ErrorCode2.CONNDISCONNECT;
        else if (commRecv == TRANSERROR.RECVTIMEOUTERROR.toInt())
            return ErrorCode2.TIMEOUT;
        else if (commRecv == TRANSERROR.USERCANCELERROR.toInt())
            return ErrorCode2.CANCEL;
        else if (commRecv == TRANSERROR.DISCONNECTERROR.toInt())
            return ErrorCode2.CONNDISCONNECT;
        else
            return ErrorCode2.OTHERERR;
    }

    private static final int CHUNK_SIZE = 256;//每次发送256

    /**
     * Static synchronized, so transmit, transmitWithOptions and sendBytes never overlap on the
     * channel.
     */
    public static synchronized int transmit(byte[] senddata, int sendlen, byte[] recvBuff, int timeout)
    {

        cancelled = false;
        int recvlen = 0;
        int ticketTimeOut = 10000;
        try {
            // Clears stale input so an earlier reply is not read as this one's.
            activeChannel.clearBuffer();
            int sendcount = 0;
            long sendTT = System.currentTimeMillis();
            // Writes at most CHUNK_SIZE bytes per call and pauses 100 ms after each full chunk.
            // Sending stops after 10 s, e.g. 600 bytes go out as 256, 256 and 88.
            while (sendcount < sendlen && (System.currentTimeMillis() - sendTT) < ticketTimeOut) {
                int curPacketSize = sendlen - sendcount;
                int curlen = 0;
                if (curPacketSize > CHUNK_SIZE) {
                    curlen = activeChannel.write(senddata, sendcount, CHUNK_SIZE);
                    ByteUtils3.sleepQuietly(100);
                } else {

                    curlen = activeChannel.write(senddata, sendcount, curPacketSize);

                }
                sendcount += curlen;
            }
            if (sendcount == sendlen)//上面超时发送
            {
                DateFormat df = new SimpleDateFormat("");
                if (Controller.enabled) {
                    ByteUtils3.logBytesLength(TAG, "" + df.format(new Date()) + "):", senddata, sendlen);
                }
                // On the serial port the first matching frame is only logged, and the returned
                // length is that of the second frame.
                recvlen = waitForResponse(timeout, recvBuff);

                if (recvlen > 0 && getChannelType() == ConnectType.SERIAL_PORT) {
                    ByteUtils3.logBytesLength(TAG, "" + df.format(new Date()) + "):", recvBuff, recvlen);

                    recvlen = waitForResponse(timeout, recvBuff);
                }
                if (recvlen > 0 && Controller.enabled) {
                    ByteUtils3.logBytesLength(TAG, "" + df.format(new Date()) + "):", recvBuff, recvlen);
                }
            } else {
                return TRANSERROR.SENDERROR.toInt();
            }
            long t = System.currentTimeMillis() - sendTT;
            // Logs elapsed time and a byte rate of (sent + received) * 1000 / elapsed ms.
            String s = String.format("t=%d sendlen=%d recvlen=%d  d= %d ", t, sendlen, recvlen, (sendlen + recvlen) * 1000 / t);
            s += " mRecvHeaderData=" + AudioRecorder.frameReady;
            Log.w(TAG, s);
            return recvlen;

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during send or wait becomes OTHERERROR.
            recvlen = TRANSERROR.OTHERERROR.toInt();
            return recvlen;
        }
    }

    public static synchronized int transmitWithOptions(byte[] senddata, int sendlen, byte[] recvBuff, int timeout, boolean immediateResponse,
                                                       int packetSize)
    {

        cancelled = false;
        int recvlen = 0;
        try {
            activeChannel.clearBuffer();
            int sendcount = 0;
            long sendTT = System.currentTimeMillis();

            // 每包发送的最大长度
            int sendLen = packetSize;

            while (sendcount < sendlen && (System.currentTimeMillis() - sendTT) < 10 * 1000) {
                int curPacketSize = sendlen - sendcount;
                int curlen = 0;
                if (curPacketSize > sendLen) {
                    curlen = activeChannel.write(senddata, sendcount, sendLen);
                    ByteUtils3.sleepQuietly(100);
                } else {
                    curlen = activeChannel.write(senddata, sendcount, curPacketSize);
                }
                sendcount += curlen;
            }
            if (sendcount == sendlen)//上面超时发送
            {
                final DateFormat df = new SimpleDateFormat("");
                if (Controller.enabled) {
                    ByteUtils3.logBytesLength(TAG, "" + df.format(new Date()) + "):", senddata, sendlen);
                }
                recvlen = waitForResponse(timeout, recvBuff);

                // immediateResponse true skips the second serial wait, so the first frame is
                // returned.
                if (recvlen > 0 && getChannelType() == ConnectType.SERIAL_PORT && (immediateResponse == false)) {
                    ByteUtils3.logBytesLength(TAG, "" + df.format(new Date()) + "):", recvBuff, recvlen);

                    recvlen = waitForResponse(timeout, recvBuff);
                }
                if (recvlen > 0 && Controller.enabled) {
                    ByteUtils3.logBytesLength(TAG, "" + df.format(new Date()) + "):", recvBuff, recvlen);
                }
            } else {
                return TRANSERROR.SENDERROR.toInt();
            }
            long t = System.currentTimeMillis() - sendTT;
            String s = String.format("t=%d sendlen=%d recvlen=%d  d= %d ", t, sendlen, recvlen, (sendlen + recvlen) * 1000 / t);

            s += " mRecvHeaderData=" + AudioRecorder.frameReady;
            Log.w(TAG, s);
            return recvlen;

        } catch (Exception e) {
            e.printStackTrace();
            recvlen = TRANSERROR.OTHERERROR.toInt();
            return recvlen;
        }
    }

    public static synchronized int sendBytes(byte[] senddata, int sendlen)
    {
        try {
            activeChannel.clearBuffer();
            int sendcount = 0;
            long sendTT = System.currentTimeMillis();
            // Chunks here are 128 bytes; on success it returns the byte count sent, not a reply
            // length.
            int sendLen = 128;
            while (sendcount < sendlen && System.currentTimeMillis() - sendTT < 10 * 1000) {
                int curPacketSize = sendlen - sendcount;
                int curlen = 0;
                if (curPacketSize > sendLen) {
                    curlen = activeChannel.write(senddata, sendcount, sendLen);
                    ByteUtils3.sleepQuietly(100);
                } else {
                    curlen = activeChannel.write(senddata, sendcount, curPacketSize);
                }
                sendcount += curlen;
            }
            if (sendcount == sendlen) {

                DateFormat df = new SimpleDateFormat("");
                if (Controller.enabled) {
                    ByteUtils3.logBytesLength(TAG, "" + df.format(new Date()) + "):", senddata, sendlen);
                }
                return sendcount;

            } else {
                return TRANSERROR.SENDERROR.toInt();
            }


        } catch (Exception e) {
            e.printStackTrace();
            return TRANSERROR.OTHERERROR.toInt();
        }
    }


    /**
     * A complete frame copied off the receive buffer: data holds exactly length bytes, header
     * included.
     */
    static class QueuedMessage {
        public byte[] data;
        public int length;
    }


    /**
     * Transport errors use negative values so they cannot be confused with the non-negative
     * lengths the same methods return.
     */
    enum TRANSERROR {
        CONNECTERROR(-1),    // 连接失败错误
        SENDERROR(-2),        // 发送时连接断开错误
        RECVTIMEOUTERROR(-3),    // 接收超时错误
        USERCANCELERROR(-4),    // 用户取消的错误
        DISCONNECTERROR(-5),    // 连接已断开错误，此时不能再发送和接收
        OTHERERROR(-7);

        private int merr;

        private TRANSERROR(int err) {
            this.merr = err;
        }

        public int toInt() {
            return this.merr;
        }
    }
}
