/*
 * Talks to an external PIN pad over a CommPort: it encodes frames, writes them, then polls the
 * port until a reply frame parses. encodeFrame and encodeExtFrame build outgoing bytes;
 * encodeExtFrame adds a sub-kind byte that counts in the length. Incoming chunks are gathered in a
 * ByteBuffer and run through one of two state machines, parseInto or parseFrame. The exchange
 * methods share recvFrame and cmdFrame: each call clears them, parseFrame stores the first
 * checksum-valid frame in recvFrame and a later one in cmdFrame, and the caller checks their kinds
 * and copies cmdFrame's payload out. Most methods return 0 for success, -1 for an I/O or protocol
 * error, -2 for a bad argument, -3 for a timeout and -6 for a cancel. sendFrameData instead chains
 * sendFrame, receiveAck and receiveText, which use the ackFrame and textFrame fields.
 */
package com.dorvovan.external;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

/**
 * Calls on one instance share the port, the cancel flag and the frame fields, and the thread
 * started by sendFrameAsync writes the same fields, so exchanges on one instance are meant to run
 * one at a time.
 */
public class ExtPinPadComm {
    /* 命令字 */
    private static final byte PAD_SPACE          = 0x20;
    /**
     * Frame kind that the receive loops turn into -1 as a failed reception.
     */
    private static final byte FRAME_RECV_FAILED  = 0x2f;
    private static final byte FRAME_STATUS_F4    = (byte)0xf4;
    /**
     * 0xf3 is rejected as a command error by every exchange method and receiveFrameData; 0xe4 is
     * checked only in sendFrameAsync.
     */
    private static final byte FRAME_CMD_ERR		        = (byte)0xf3;
    private static final byte FRAME_CMD_OTHER_ERR		= (byte)0xe4;
    /**
     * Both are examined only in sendFrameAsync, where a second frame of kind 0xe5 maps to 0 with
     * its payload and kind 0xbc maps to -6.
     */
    private static final byte FRAME_OK                  = (byte)0xe5;
    private static final byte FRAME_CMD_PIN_CANCEL		= (byte)0xbc;

    private static final byte CMD_DATA = 0x13;

    /* 缓冲区: */
    private CommPort port;
    /**
     * This field is volatile so that cancel() from another thread is seen by a polling loop. Every
     * loop resets it to false on entry, so a cancel made before a call starts has no effect on
     * that call.
     */
    private volatile boolean cancelled;
    /**
     * First checksum-valid frame parseFrame finds in the current exchange; while it is null the
     * receive loops keep reading.
     */
    private ExtendedFrame recvFrame;
    /**
     * Filled by parseInto during receiveAck and only read there.
     */
    private ExtendedFrame ackFrame;
    /**
     * Filled by parseInto during receiveText; sendFrameData copies its payload to the caller.
     */
    private ExtendedFrame textFrame;
    /**
     * Rebuilt by each sending method from the caller's flags, kind and payload before encoding.
     */
    private ExtendedFrame sentFrame;
    /**
     * Frame parsed after recvFrame was already set; its payload is what the exchange methods copy
     * into the caller's output array.
     */
    private ExtendedFrame cmdFrame;

    /**
     * The port is used as given; transceive and transceiveRetry close and flush it around their
     * exchanges, while the other methods only read and write it.
     */
    public ExtPinPadComm(CommPort port) {
        this.port = port;
    }

    /**
     * 解析数据到帧
     */
    private int parseInto(ByteBuffer byteBuf, ExtendedFrame frame) {
        // Runs a byte state machine over everything appended to byteBuf so far: step 0 head 0x01,
        // 1 flags, 2 kind, 3 length, 4 payload, 5 tail 0x03, 6 checksum. The step and length are
        // local, so every call restarts at the buffer start and the caller must keep the bytes and
        // call again after appending more. Returns 0 when the bytes run out, complete frame or
        // not, -1 on a checksum mismatch and -2 for a null buffer.
        int step = 0;
        int rxLen = 0;
        int rxIndex = 0;
        byte data;
        byte[] buffer = null;

        if (byteBuf == null) {
            return -2;
        }

        // The caller leaves the buffer in write mode, so flip turns everything written so far into
        // the range to read.
        byteBuf.flip();
        while (byteBuf.hasRemaining()) {
            data = byteBuf.get();
            switch (step) {
                case 0: // stx
                    if (data == 0x01) {
                        frame.setHead(data);
                        step++;
                    } else {
                        Logger2.info(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d", data, step));
                        // compact followed by flip drops every byte consumed so far and restarts
                        // reading at the first unread one, so junk before a head byte is also gone
                        // for later calls.
                        byteBuf.compact();
                        byteBuf.flip();
                    }
                    break;

                case 1: // 控制字节
                    // Repeated head bytes are skipped, which lets the four leading 0x01 bytes
                    // written by the encoders through.
                    if (data == 0x01) {
                        continue;
                    }
                    // An unknown flags byte discards all bytes read so far but leaves step at 1,
                    // so the next byte is tried as flags.
                    if ((data != 0x12)
                            && (data != 0x13)
                            && (data != 0x15)) {
                        Logger2.info(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d",data, step));
                        byteBuf.compact();
                        byteBuf.flip();
                        continue;
                    }
                    frame.setFlags(data);
                    step++;
                    break;

                case 2: // 命令字节
                    frame.setKind(data);
                    // Frames with flags 0x13 have no length, payload or tail in this parser and
                    // jump straight to the checksum; 01 13 E5 followed by a checksum byte parses
                    // as kind 0xe5 with a null payload.
                    if (frame.getFlags() == 0x13) {
                        step = 6;
                        continue;
                    }
                    rxLen = 0;
                    rxIndex = 0;
                    step++;
                    break;

                case 3: // 数据长度
                    // With flags 0x15 the length takes two bytes, high byte first; 0x00 then 0x12
                    // gives rxLen 18. The first byte loops back through continue without advancing
                    // step.
                    if (frame.getFlags() == 0x15) {
                        rxLen = (rxLen << 8) | (data & 0xff);
                        if (++rxIndex < 2) {
                            continue;
                        }
                    } else {
                        rxLen = data & 0xff;
                    }
                    // For kind 0xdd the length includes a sub-kind byte that is read here and
                    // subtracted, so length 5 means sub-kind plus 4 payload bytes. If the buffer
                    // ends right after the length, 0 is returned and the frame is parsed again
                    // from the start on the next call.
                    if (frame.getKind() == (byte)0xdd) {
                        if (!byteBuf.hasRemaining()) {
                            return 0;
                        }
                        frame.setSubKind(byteBuf.get());
                        rxLen--;
                    }
                    buffer = new byte[rxLen];
                    rxIndex = 0;
                    step++;
                    // A zero length gives an empty, non-null payload and skips the data step to
                    // expect the tail.
                    if (rxLen == 0) {
                        frame.setPayload(buffer);
                        step++;
                    }

                    break;
                case 4: // 数据
                    buffer[rxIndex] = data;
                    if (++rxIndex >= rxLen) {
                        step++;
                        rxIndex = 0;
                        frame.setPayload(buffer);
                    }
                    break;

                case 5: // etx
                    // A wrong tail byte throws away everything read so far and the search for a
                    // head byte starts again.
                    if (data != 0x03) {
                        step = 0;
                        byteBuf.compact();
                        byteBuf.flip();
                        continue;
                    }
                    frame.setTail(data);
                    step++;
                    break;

                case 6: // lrc
                    // The frame computes the checksum over the fields set so far. On a mismatch
                    // the consumed bytes are dropped and -1 is returned at once.
                    if (frame.calculateChecksum() != data) {
                        Logger2.info("命令解析失败");
                        Logger2.info(String.format(Locale.US, "收到 0x%02x；计算 0x%02x", data, frame.calculateChecksum()));

                        byteBuf.compact();
                        byteBuf.flip();
                        return -1;
                    }
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Optionally writes mData, then polls every 50 ms, appending each chunk to a 1024-byte buffer
     * and calling parseFrame until recvFrame is set. timeout is in milliseconds, and 0 or less
     * waits without a limit. Returns -1 on a write or read failure or a failed-reception frame, -3
     * on timeout, -6 on cancel or interrupt, otherwise parseFrame's result; a 0 return always
     * means recvFrame is non-null.
     */
    private int writeAndRead(byte[] mData, int timeout) {
        cancelled = false;
        ByteBuffer byteBuf = ByteBuffer.allocate(1024);
        byte [] readData = new byte[512];
        long current;
        long begin;
        int dataLen;

        if (mData != null) {
            // A null mData skips the write, which receiveFrameData relies on. Only a written count
            // of zero or less is treated as failure.
            if ((dataLen = port.write(mData, mData.length)) <= 0) {
                Logger2.info("commWrite {}", dataLen);

                return -1;
            }
        }

        begin = System.currentTimeMillis();
        while(true) {
            try {
                // The sleep before each read lets bytes accumulate. An interrupt is turned into a
                // cancel, and the thread's interrupt flag is restored.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                cancelled = true;
            }

            if (timeout > 0) {
                current = System.currentTimeMillis();
                if(current > (begin + timeout)){
                    return -3/* 超时 */;
                }
            }

            if (cancelled) {
                Logger2.info("cancel read");
                return -6;
            }

            dataLen = port.read(readData, readData.length);
            if (dataLen == 0) {
                continue;
            }
            if (dataLen == -1) {
                return -1;
            }

            // If the next chunk would not fit, everything held so far is dropped, including a
            // partial frame, and the chunk starts a fresh buffer.
            if (byteBuf.capacity() < byteBuf.position() + dataLen) {
                byteBuf.clear();//todo 丢弃之前收到的数据
            }

            byteBuf.put(Arrays.copyOfRange(readData, 0, dataLen));

            // parseFrame returns 0 both for a partial frame and after storing a complete one, so
            // the recvFrame check below tells the two apart. cmdFrame is set only if a second
            // frame was complete within this same pass.
            int ret = parseFrame(byteBuf);

            if (recvFrame == null) {
                if (ret != 0) {
                    return ret;
                }
                // Puts the buffer back in write mode with every byte kept: position moves to the
                // end of the data and limit back to capacity, so the next chunk is appended and
                // parseFrame re-reads from the start.
                byteBuf.position(byteBuf.limit());
                byteBuf.limit(byteBuf.capacity());
                continue;
            }
            if (recvFrame.getKind() == FRAME_RECV_FAILED) {
                Logger2.info("received failed");
                return -1/* 接收错误 */;
            }
            return ret;
        }
    }

    /**
     * Works like writeAndRead, with these differences: it resets the port before writing, sleeps
     * 200 ms per poll, takes timeout in seconds and logs traffic. It also closes and flushes the
     * port on timeout, cancel, read failure and normal return. With isHaveCmd it keeps reading
     * until a second frame sets cmdFrame. exchangeFrameData, exchangeExtFrame and sendFrameAsync
     * use it.
     */
    private int transceive(byte[] mData, int timeout, boolean isHaveCmd) throws NullPointerException{
        cancelled = false;
        ByteBuffer byteBuf = ByteBuffer.allocate(1024);
        byte [] readData = new byte[128];
        long current;
        long begin;
        int dataLen;
        int recvSize = 0;

        //清除上一笔数据
        port.close();
        port.flush();
        //打开串口
        dataLen = port.available();
        if(dataLen != 0){
            Logger2.info("commOpen {}", dataLen);
            return -1;
        }

        if (mData != null) {
            Logger2.debug("发送: {}", ByteUtils2.bytesToHexString(mData));
            if ((dataLen = port.write(mData, mData.length)) <= 0) {
                Logger2.info("commWrite {}", dataLen);

                return -1;
            }
        }

        begin = System.currentTimeMillis();
        while(true) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                cancelled = true;
            }

            if (timeout > 0) {
                current = System.currentTimeMillis();
                // timeout is in seconds here, so timeout 5 expires once more than 5000 ms have
                // passed. The product is int arithmetic and overflows for timeouts above 2147483.
                if(current > (begin + timeout * 1000)){
                    port.close();
                    port.flush();
                    return -3/* 超时 */;
                }
            }

            if (cancelled) {
                port.close();
                port.flush();
                return -6;
            }

            Logger2.info("data length:{}", readData.length);
            dataLen = port.read(readData, readData.length);
            Logger2.info("dataLen:{}", dataLen);

            if (dataLen == 0) {
                continue;
            }
            if (dataLen == -1) {
                port.close();
                port.flush();
                return -1;
            }

            // When a chunk would overflow the 1024 bytes, all earlier bytes, including any partial
            // frame, are discarded.
            if (byteBuf.capacity() < byteBuf.position() + dataLen) {
                byteBuf.clear();
            }
            byteBuf.put(Arrays.copyOfRange(readData, 0, dataLen));
            // recvSize only sets how much of the backing array the debug line prints; it is not
            // reset when the buffer is cleared.
            recvSize += dataLen;
            Logger2.debug("接收: {}", ByteUtils2.bytesToHexString(Arrays.copyOfRange(byteBuf.array(), 0, recvSize)));

            int ret = parseFrame(byteBuf);
            if (recvFrame == null) {
                if (ret != 0) {
                    return ret;
                }
                byteBuf.position(byteBuf.limit());
                byteBuf.limit(byteBuf.capacity());
                continue;
            }
            if (recvFrame.getKind() == FRAME_RECV_FAILED) {
                Logger2.info("received failed");
                return -1;
            }
            // In isHaveCmd mode the first frame alone is not enough. The loop starts a new
            // 128-byte buffer and reads on until a later parse sets cmdFrame. Bytes already held
            // are dropped, and because recvFrame is set, the next valid frame parsed becomes
            // cmdFrame.
            if (isHaveCmd) {
                if (cmdFrame == null) {
                    byteBuf = ByteBuffer.allocate(128);
                    Arrays.fill(readData, (byte)(0));
                    continue;
                }
            }
            // A successful return closes and flushes the port, as the timeout, cancel and
            // read-failure exits do.
            port.close();
            port.flush();
            return ret;
        }
    }

    /**
     * Same as transceive with a 100 ms poll, except for how the first chunk is handled.
     * exchangeExtFrame calls it for flags 0x15, kind 0xdd and sub-kind 0x22 or 0x26.
     */
    private int transceiveRetry(byte[] mData, int timeout, boolean isHaveCmd) throws NullPointerException{
        cancelled = false;
        ByteBuffer byteBuf = ByteBuffer.allocate(1024);
        byte [] readData = new byte[128];
        long current;
        long begin;
        int dataLen;
        int recvSize = 0;

        //清除上一笔数据
        port.close();
        port.flush();
        //打开串口
        dataLen = port.available();
        if(dataLen != 0){
            Logger2.info("commOpen {}", dataLen);
            return -1;
        }

        if (mData != null) {
            Logger2.debug("发送: {}", ByteUtils2.bytesToHexString(mData));
            if ((dataLen = port.write(mData, mData.length)) <= 0) {
                Logger2.info("commWrite {}", dataLen);

                return -1;
            }
        }

        int ret = -1;

        begin = System.currentTimeMillis();
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                cancelled = true;
            }

            if (timeout > 0) {
                current = System.currentTimeMillis();
                if(current > (begin + timeout * 1000)){
                    port.close();
                    port.flush();
                    return -3/* 超时 */;
                }
            }

            if (cancelled) {
                port.close();
                port.flush();
                return -6;
            }

            Logger2.info("data length:{}", readData.length);
            dataLen = port.read(readData, readData.length);
            Logger2.info("dataLen:{}", dataLen);
            if (dataLen == 0) {
                continue;
            }
            if (dataLen == -1) {
                port.close();
                port.flush();
                return -1;
            }

            if (byteBuf.capacity() < byteBuf.position() + dataLen) {
                byteBuf.clear();//todo 丢弃之前收到的数据
            }
            // a first chunk of exactly 8 bytes is kept and reading goes on
            if ((dataLen == 8) && (recvSize == 0)) {
                Logger2.debug("receive again");
                byteBuf.put(Arrays.copyOfRange(readData, 0, dataLen));
                // The 8-byte first chunk is appended without parsing, so it is parsed only
                // together with the next chunk. recvSize becomes non-zero, so this happens at most
                // once per call.
                recvSize += 8;
                Logger2.debug("接收1: {}", ByteUtils2.bytesToHexString(Arrays.copyOfRange(readData, 0, recvSize)));
                continue;
            }
            byteBuf.put(Arrays.copyOfRange(readData, 0, dataLen));
            recvSize += dataLen;
            Logger2.debug("接收: {}", ByteUtils2.bytesToHexString(Arrays.copyOfRange(byteBuf.array(), 0, recvSize)));

            // From here on the handling matches transceive: partial frames keep reading, and a
            // failed-reception kind gives -1.
            ret = parseFrame(byteBuf);
            if (recvFrame == null) {
                if (ret != 0) {
                    return ret;
                }
                byteBuf.position(byteBuf.limit());
                byteBuf.limit(byteBuf.capacity());
                continue;
            }
            if (recvFrame.getKind() == FRAME_RECV_FAILED) {
                Logger2.info("received failed");
                return -1;
            }
            if (isHaveCmd) {
                if (cmdFrame == null) {
                    byteBuf = ByteBuffer.allocate(128);
                    Arrays.fill(readData, (byte)(0));
                    continue;
                }
            }
            port.close();
            port.flush();
            return ret;
        }
    }

    /**
     * Runs the same state machine as parseInto but builds its own frames and stores finished ones
     * in the shared fields. The first checksum-valid frame goes to recvFrame, after which parsing
     * restarts for another frame; a later one goes to cmdFrame. Returns 0 when the bytes run out,
     * -1 on a checksum mismatch and -2 for a null buffer.
     */
    private int parseFrame(ByteBuffer byteBuf) {
        int step = 0;
        int rxLen = 0;
        int rxIndex = 0;
        byte data;
        byte[] buffer = null;
        ExtendedFrame frame = new ExtendedFrame();

        if (byteBuf == null) {
            return -2;
        }

        byteBuf.flip();
        while (byteBuf.hasRemaining()) {
            data = byteBuf.get();
            switch (step) {
                case 0: // stx
                    if (data == 0x01) {
                        frame.setHead(data);
                        step++;
                    } else {
                        Logger2.info(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d",data, step));
                        byteBuf.compact();
                        byteBuf.flip();
                    }
                    break;

                case 1: // 控制字节
                    if (data == 0x01) {
                        continue;
                    }
                    if ((data != 0x12)
                            && (data != 0x13)
                            && (data != 0x15)) {
                        Logger2.info(String.format(Locale.US, "丢弃数据 data = 0x%02x, step = %d",data, step));
                        byteBuf.compact();
                        byteBuf.flip();
                        continue;
                    }
                    frame.setFlags(data);
                    step++;
                    break;

                case 2: // 命令字节
                    frame.setKind(data);
                    if (frame.getFlags() == 0x13) {
                        // step += 4 moves from step 2 to step 6, the checksum, the same jump
                        // parseInto makes for flags 0x13.
                        step += 4;
                        continue;
                    }
                    rxLen = 0;
                    rxIndex = 0;
                    step++;
                    break;

                case 3: // 数据长度
                    if (frame.getFlags() == 0x15) {
                        rxLen = (rxLen << 8) | (data & 0xff);
                        if (++rxIndex < 2) {
                            continue;
                        }
                    } else {
                        rxLen = data & 0xff;
                    }
                    if (frame.getKind() == (byte)0xdd) {
                        if (!byteBuf.hasRemaining()) {
                            return 0;
                        }
                        frame.setSubKind(byteBuf.get());
                        rxLen--;
                    }
                    Logger2.info("rxLen = {}", rxLen);
                    buffer = new byte[rxLen];
                    rxIndex = 0;
                    step++;
                    if (rxLen == 0) {
                        frame.setPayload(buffer);
                        step++;
                    }

                    break;
                case 4: // 数据
                    buffer[rxIndex] = data;
                    if (++rxIndex >= rxLen) {
                        step++;
                        rxIndex = 0;
                        frame.setPayload(buffer);
                    }
                    break;

                case 5: // etx
                    if (data != 0x03) {
                        step = 0;
                        byteBuf.compact();
                        byteBuf.flip();
                        continue;
                    }
                    frame.setTail(data);
                    step++;
                    break;

                case 6: // lrc
                    // If recvFrame is already set, whether in this pass or by an earlier call in
                    // the same exchange, the checked frame lands in cmdFrame instead.
                    if (frame.calculateChecksum() == data) {
                        if (recvFrame == null) {
                            recvFrame = frame;
                            // A fresh frame and step 0 let a second frame in the same bytes be
                            // parsed. The first frame's bytes stay in the buffer, but once
                            // recvFrame is set the callers either return or replace the buffer, so
                            // they are not parsed again.
                            frame = new ExtendedFrame();
                            step = 0;
                        } else {
                            cmdFrame = frame;
                        }
                        continue;
                    }
                        Logger2.info("命令解析失败");
                        Logger2.info(String.format(Locale.US, "收到 0x%02x；计算 0x%02x", data, frame.calculateChecksum()));

                        byteBuf.compact();
                        byteBuf.flip();
                        return -1;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Builds the wire bytes in this order: four head bytes, flags, kind, then a length and the
     * payload when a payload is set, the tail for flags 0x13, 0x15 or 0x10, and the frame's
     * checksum. For example, flags 0x12, kind 0x30 and payload AA BB give 01 01 01 01 12 30 02 AA
     * BB and a checksum byte. A null frame gives null.
     */
    private byte[] encodeFrame(ExtendedFrame frame) {
        byte[] buf;
        int index = 0;

        if (frame == null) {
            return null;
        }
        // The 512 spare bytes cover the header, length, tail and checksum; the result is trimmed
        // to the bytes actually written.
        buf = new byte[512 + (frame.getPayload() == null ? 0 : frame.getPayload().length)];

        // The head byte is written four times; the parsers skip repeated 0x01 bytes before the
        // flags.
        Arrays.fill(buf, 0, 4, frame.getHead());
        index = 4;
        buf[index++] = frame.getFlags();
        buf[index] = frame.getKind();
        index++;

        if (frame.getPayload() != null) {
            // Only kind 0xdc gets a two-byte length, high byte first. Any other kind keeps just
            // the low 8 bits, so a 300-byte payload would carry length 44 (300 & 0xff).
            if (frame.getKind() == (byte)0xdc) {
                buf[index++] = (byte)((frame.getPayload().length >> 8) & 0xff);
                buf[index++] = (byte)(frame.getPayload().length & 0xff);
            } else {
                buf[index++] = (byte)frame.getPayload().length;
            }
            System.arraycopy(frame.getPayload(), 0, buf, (index), frame.getPayload().length);
            index += frame.getPayload().length;
        }
        if ((frame.getFlags() == 0x13) || (frame.getFlags() == 0x15)
                || (frame.getFlags() == 0x10)) {
            buf[index++] = frame.getTail();
        }
        buf[index++] = frame.calculateChecksum();

        return Arrays.copyOf(buf, index);
    }

    /**
     * Builds frames that carry a sub-kind. The order is four head bytes, flags, kind, a length
     * counting the sub-kind plus the payload, the sub-kind, the payload, the tail for flags 0x13,
     * 0x15 or 0x10, and the checksum. The buffer is the payload length plus 32 and is trimmed at
     * the end; a null frame gives null.
     */
    private byte[] encodeExtFrame(ExtendedFrame frame) {
        byte[] buf;
        int index = 0;
        int datalen = 0;

        if (frame == null) {
            return null;
        }

        if (frame.getPayload() == null) {
            buf = new byte[32];
        } else {
            datalen = frame.getPayload().length;
            buf = new byte[datalen + 32];
        }
        Arrays.fill(buf, 0, 4, frame.getHead());
        index = 4;
        buf[index++] = frame.getFlags();
        buf[index] = frame.getKind();
        index++;

        // The length is the payload length + 1 for the sub-kind. It is two bytes from
        // ByteUtils2.shortToBytes when flags is 0x15 and one byte otherwise; a 4-byte payload with
        // flags 0x12 gives length 5. With no payload the length is the single byte 1, whatever the
        // flags.
        if (datalen != 0) {
            Logger2.info("real data len:{}", datalen);
            if (frame.getFlags() == 0x15) {
                byte [] tmp = ByteUtils2.shortToBytes((short)(datalen + 1));
                buf[index++] = tmp[0];
                buf[index++] = tmp[1];
            } else {
                buf[index++] = (byte)(datalen + 1);
            }
        } else {
            buf[index++] = 1;
        }

        buf[index++] = frame.getSubKind();

        if (datalen != 0) {
            System.arraycopy(frame.getPayload(), 0, buf, (index), datalen);
            index += frame.getPayload().length;
        }
        if ((frame.getFlags() == 0x13) || (frame.getFlags() == 0x15)
                || (frame.getFlags() == 0x10)) {
            buf[index++] = frame.getTail();
        }
        buf[index++] = frame.calculateChecksum();

        return Arrays.copyOf(buf, index);
    }

    /**
     * Only affects a receive loop that is already running, which sees the flag at its next poll
     * and returns -6.
     */
    public void cancel() {
        Logger2.info("cancel read");
        cancelled = true;
    }

    /**
     * Copies as much of payload as fits into dest, starting at index 0. Extra payload bytes are
     * dropped with a log line, and when dest is longer its remaining bytes are left untouched.
     */
    private static void copyPayload(byte[] payload, byte[] dest) {
        int len = Math.min(payload.length, dest.length);
        if (len < payload.length) {
            Logger2.info("payload length {} exceeds buffer length {}", payload.length, dest.length);
        }
        System.arraycopy(payload, 0, dest, 0, len);
    }

    /**
     * Polls every 50 ms, requesting at most 8 bytes per read into a 64-byte buffer, and parses
     * into a fresh ackFrame. It returns after the first read that yields any bytes, with
     * parseInto's result, even if the frame is not yet complete. A failed-reception kind gives -1.
     * timeout is in milliseconds, and 0 or less means no limit.
     */
    public int receiveAck(int timeout) {
        int ret = -1;
        cancelled = false;
        ByteBuffer byteBuf = ByteBuffer.allocate(64);
        byte [] readData = new byte[16];
        int dataLen;
        long current;
        long begin;

        ackFrame = new ExtendedFrame();
        begin = System.currentTimeMillis();
        while(true) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                cancelled = true;
            }

            if (timeout > 0) {
                current = System.currentTimeMillis();
                if (current > (begin + timeout)) {
                    return -3/* 超时 */;
                }
            }

            if (cancelled) {
                return -6;
            }

            dataLen = port.read(readData, 8);
            if (dataLen == 0) {
                continue;
            }
            if (dataLen == -1) {
                return -1;
            }

            if (byteBuf.capacity() < byteBuf.position() + dataLen) {
                byteBuf.clear();
            }

            byteBuf.put(Arrays.copyOfRange(readData, 0, dataLen));
            Logger2.debug("ACK 接收: {}", ByteUtils2.bytesToHexString(Arrays.copyOfRange(readData, 0, dataLen)));

            ret = parseInto(byteBuf, ackFrame);
            if (ret != 0) {
                Logger2.info("receive failed");
            }

            if (ackFrame.getKind() == FRAME_RECV_FAILED) {
                Logger2.info("receive failed");
                return -1;
            }
            return ret;
        }
    }

    /**
     * Reads the reply frame into a fresh textFrame, polling every 100 ms with timeout in
     * milliseconds. A maxRecvlen above 0 sets the size of each read; otherwise each read takes up
     * to 128 bytes. Unlike receiveAck it keeps appending and reparsing until the frame can be
     * judged.
     */
    public int receiveText(int timeout, int maxRecvlen) {
        int ret = -1;
        cancelled = false;
        ByteBuffer byteBuf = ByteBuffer.allocate(1024);
        byte [] readData = new byte[128];
        int dataLen;
        long current;
        long begin;

        if (maxRecvlen > 0) {
            readData = new byte[maxRecvlen];
        }

        textFrame = new ExtendedFrame();
        begin = System.currentTimeMillis();
        while(true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                cancelled = true;
            }

            if (timeout > 0) {
                current = System.currentTimeMillis();
                if (current > (begin + timeout)) {
                    return -3/* 超时 */;
                }
            }

            if (cancelled) {
                return -6;
            }

            dataLen = port.read(readData, readData.length);
            if (dataLen == 0) {
                continue;
            }
            if (dataLen == -1) {
                return -1;
            }

            if (byteBuf.capacity() < byteBuf.position() + dataLen) {
                byteBuf.clear();//todo 丢弃之前收到的数据
            }

            byteBuf.put(Arrays.copyOfRange(readData, 0, dataLen));

            // textFrame is reused across passes; since each pass reparses from the buffer start,
            // its fields are simply overwritten.
            ret = parseInto(byteBuf, textFrame);
            if (textFrame.getKind() == FRAME_RECV_FAILED) {
                Logger2.info("received failed");
                ret = -1;
            }
            // A data frame whose payload has not all arrived is read on, as transceive does.
            if (ret == 0 && textFrame.getPayload() == null && textFrame.getFlags() != 0x13) {
                byteBuf.position(byteBuf.limit());
                byteBuf.limit(byteBuf.capacity());
                continue;
            }

            return ret;
        }
    }

    /**
     * Runs the steps in order: sendFrame writes, receiveAck waits for the acknowledgement and
     * receiveText for the reply. Any failing step is logged with its code and turned into -1. The
     * millisecond timeout applies to each wait separately, so a positive timeout can let the call
     * take about twice as long. A negative timeout returns -2 before anything is sent.
     */
    public int sendFrameData(byte flags, byte cmd, byte [] datain, byte[] dataout, int timeout) {
        int ret = 0;

        if (timeout < 0) {
            Logger2.info("Enter sendFrameData PARAM_ERROR");
            return -2;
        }

        ret = sendFrame(flags, cmd, datain);
        if (ret != 0) {
            Logger2.info("sendFrameData err {}", ret);
            return -1;
        }

        ret = receiveAck(timeout);
        if (ret != 0) {
            Logger2.info("Ack err {}", ret);
            return -1;
        }

        ret = receiveText(timeout, 0);
        if (ret != 0) {
            Logger2.info("Text err {}", ret);
            return -1;
        }

        // dataout receives the reply payload, truncated to its length; with a null dataout the
        // payload is not copied.
        if (dataout != null) {
            if (textFrame.getPayload() != null) {
                copyPayload(textFrame.getPayload(), dataout);
            }
        }

        return ret;
    }

    /**
     * Encodes a standard frame and runs writeAndRead, so timeout is in milliseconds and reading
     * stops at the first valid frame. out is filled only when a second frame, cmdFrame, was
     * complete in that same pass. A 0x13 first frame of kind 0x2f or 0xf3, or a cmdFrame of kind
     * 0xf3, gives -1; a negative timeout gives -2.
     */
    public int exchangeFrame(byte flags, byte cmd, byte [] data, byte[] out, int timeout) {
        byte[] buffer;

        if (timeout < 0) {
            Logger2.info("Enter sendFrameData PARAM_ERROR");
            return -2;
        }

        sentFrame = new ExtendedFrame();
        sentFrame.setFlags(flags);
        sentFrame.setKind(cmd);
        sentFrame.setPayload(data);
        sentFrame.setHead((byte) 0x01);
        sentFrame.setTail((byte) 0x03);

        buffer = encodeFrame(sentFrame);
        // Both fields must be cleared before the exchange, because parseFrame fills recvFrame
        // first only while it is null.
        recvFrame = null;
        cmdFrame = null;

        int ret = -1;

        ret = writeAndRead(buffer, timeout);
        // A 0 from writeAndRead means recvFrame was set, so its fields can be read here.
        if ((ret == 0)
                && (recvFrame.getFlags() == 0x13)
                && ((recvFrame.getKind() == FRAME_RECV_FAILED)
                || (recvFrame.getKind() == FRAME_CMD_ERR))) {
            Logger2.info("Recv FrameData FRAME_DATA_ERR ");
            ret = -1;
        }

        if ((cmdFrame != null)
                && (cmdFrame.getKind() == FRAME_CMD_ERR)) {
            Logger2.info("Recv FrameData FRAME_CMD_ERR ");
            ret = -1;
        }

        if (ret != 0) {
            Logger2.info("extPinPadComm ret = {}", ret);
            return ret;
        }

        if (out != null) {
            if (cmdFrame != null && cmdFrame.getPayload() != null) {
                copyPayload(cmdFrame.getPayload(), out);
            }
        }
        return ret;
    }

    /**
     * Encodes and writes one frame without reading a reply, and clears recvFrame and cmdFrame. It
     * flushes the port, returns -1 if bytes are still available, and returns -1 unless every byte
     * is written. Unlike transceive it does not close the port first.
     */
    public int sendFrame(byte flags, byte cmd, byte [] data) {
        byte[] buffer;

        sentFrame = new ExtendedFrame();
        sentFrame.setFlags(flags);
        sentFrame.setKind(cmd);
        sentFrame.setPayload(data);
        sentFrame.setHead((byte) 0x01);
        sentFrame.setTail((byte) 0x03);

        buffer = encodeFrame(sentFrame);
        if (buffer == null) {
            Logger2.info("send data null");
            return -1;
        }

        Logger2.debug("SEND BUF {}", ByteUtils2.bytesToHexString(buffer));

        recvFrame = null;
        cmdFrame = null;

        int dataLen = 0;

        //打开串口
        port.flush();
        dataLen = port.available();
        if(dataLen != 0){
            Logger2.info("commOpen {}", dataLen);
            return  -1;
        }

        dataLen = port.write(buffer, buffer.length);
        if (dataLen != buffer.length) {
            Logger2.info("commWrite {}", dataLen);
            return  -1;
        }
        return 0;
    }

    /**
     * Runs the same checks as exchangeFrame but through transceive, so timeout is in seconds and
     * the port is reset before writing. With isHaveCmd false it returns once recvFrame is set, and
     * dataout is filled only from a cmdFrame found in that same pass.
     */
    public int exchangeFrameData(byte flags, byte cmd, byte [] datain, byte[] dataout, int timeout) {
        byte[] buffer;

        if (timeout < 0) {
            Logger2.info("Enter sendFrameData PARAM_ERROR");
            return -2;
        }

        sentFrame = new ExtendedFrame();
        sentFrame.setFlags(flags);
        sentFrame.setKind(cmd);
        sentFrame.setPayload(datain);
        sentFrame.setHead((byte) 0x01);
        sentFrame.setTail((byte) 0x03);

        buffer = encodeFrame(sentFrame);
        recvFrame = null;
        cmdFrame = null;

        int ret = -1;

        ret = transceive(buffer, timeout, false);
        if ((ret == 0)
                && (recvFrame.getFlags() == 0x13)
                && ((recvFrame.getKind() == FRAME_RECV_FAILED)
                || (recvFrame.getKind() == FRAME_CMD_ERR))) {
            Logger2.info("Recv FrameData FRAME_DATA_ERR ");
            ret = -1;
        }

        if ((cmdFrame != null)
                && (cmdFrame.getKind() == FRAME_CMD_ERR)) {
            Logger2.info("Recv FrameData FRAME_CMD_ERR ");
            ret = -1;
        }

        if (ret != 0) {
            Logger2.info("extPinPadComm ret = {}", ret);
            return ret;
        }

        // recvFrame's payload is only logged, never returned to the caller.
        if (recvFrame != null && recvFrame.getPayload() != null) {
            Logger2.info("data:{}", ByteUtils2.bytesToHexString(recvFrame.getPayload()));
        }

        if (dataout != null) {
            if (cmdFrame != null && cmdFrame.getPayload() != null) {
                copyPayload(cmdFrame.getPayload(), dataout);
            }
        }
        return ret;
    }

    /**
     * Exchanges a frame with a sub-kind, encoded by encodeExtFrame; here dataout is the last
     * parameter. Flags 0x15 with kind 0xdd and sub-kind 0x22 or 0x26 go through transceiveRetry,
     * and every other combination through transceive; both take timeout in seconds. A negative
     * timeout gives -2.
     */
    public int exchangeExtFrame(byte flags, byte cmd, byte subCmd, byte [] datain, int timeout, byte [] dataout) {
        byte[] buffer;

        if (timeout < 0) {
            Logger2.info("Enter sendExtFrameData PARAM_ERROR");
            return -2;
        }

        sentFrame = new ExtendedFrame();
        sentFrame.setFlags(flags);
        sentFrame.setKind(cmd);
        sentFrame.setSubKind(subCmd);
        sentFrame.setPayload(datain);
        sentFrame.setHead((byte) 0x01);
        sentFrame.setTail((byte) 0x03);

        buffer = encodeExtFrame(sentFrame);
        recvFrame = null;
        cmdFrame = null;

        int ret = -1;

        if ((flags == 0x15)
                && (cmd == (byte)0xdd)
                && ((subCmd == 0x22) || (subCmd == 0x26))) {
            ret = transceiveRetry(buffer, timeout, false);
        } else {
            ret = transceive(buffer, timeout, false);
        }

        if ((ret == 0)
                && (recvFrame.getFlags() == 0x13)
                && ((recvFrame.getKind() == FRAME_RECV_FAILED)
                || (recvFrame.getKind() == FRAME_CMD_ERR))) {
            Logger2.info("Recv FrameData FRAME_DATA_ERR ");
            ret = -1;
        }

        if ((cmdFrame != null)
                && (cmdFrame.getKind() == FRAME_CMD_ERR)) {
            Logger2.info("Recv FrameData FRAME_CMD_ERR ");
            ret = -1;
        }

        if (ret != 0) {
            Logger2.info("extPinPadComm ret = {}", ret);
            return ret;
        }

        if (cmdFrame != null && dataout != null) {
            if (cmdFrame.getPayload() != null) {
                copyPayload(cmdFrame.getPayload(), dataout);
            }
        }
        return ret;
    }

    /**
     * Encodes the frame on the calling thread and returns 0 at once, or -2 for a null callback.
     * The exchange runs on a new thread through transceive in isHaveCmd mode, so that thread
     * waits, with timeout in seconds, for both the first frame and a second one. Each path in the
     * thread ends with a single onResult call. recvFrame and cmdFrame are shared fields, so
     * another call on this instance while the thread runs resets what it reads.
     */
    public int sendFrameAsync(byte flags, byte cmd, byte[] data, int timeout,final ResponseCallback callback) {
        byte[] buffer;

        if (callback == null) {
            return -2;
        }

        sentFrame = new ExtendedFrame();
        sentFrame.setFlags(flags);
        sentFrame.setKind(cmd);
        sentFrame.setPayload(data);
        sentFrame.setHead((byte) 0x01);
        sentFrame.setTail((byte) 0x03);

        buffer = encodeFrame(sentFrame);
        final byte[] encoded = buffer;

        recvFrame = null;
        cmdFrame = null;


        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret;

                // Any transceive error, including -3 for a timeout and -6 for a cancel, is passed
                // on with no data.
                if ((ret = transceive(encoded, timeout, true)) != 0) {
                    callback.onResult(ret, null);
                    return;
                }

                // A 0 from transceive in isHaveCmd mode means both recvFrame and cmdFrame are set.
                // A 0x13 first frame of kind 0x2f, 0xf3 or 0xe4 is reported as -1.
                if ((recvFrame.getFlags() == 0x13)
                        && ((recvFrame.getKind() == FRAME_RECV_FAILED)
                        || (recvFrame.getKind() == FRAME_CMD_ERR)
                        || (recvFrame.getKind() == FRAME_CMD_OTHER_ERR))) {
                    Logger2.info("Recv FrameData FRAME_DATA_ERR ");
                    callback.onResult(-1, null);
                    return;
                }

                if (cmdFrame != null) {
                    if ((cmdFrame.getKind() == FRAME_CMD_ERR)
                            || (cmdFrame.getKind() == FRAME_CMD_OTHER_ERR)) {
                        Logger2.info("Recv FrameData FRAME_CMD_ERR ");
                        callback.onResult(-1, null);
                        return;
                    }

                    // Kind 0xbc in the second frame is reported as -6, the same code a local
                    // cancel produces.
                    if (cmdFrame.getKind() == FRAME_CMD_PIN_CANCEL) {
                        Logger2.info("Recv FrameData FRAME_CMD_PIN_CANCEL ");
                        callback.onResult(-6, null);
                        return;
                    }
                    if (cmdFrame.getKind() == FRAME_OK) {
                        callback.onResult(0 , cmdFrame.getPayload());
                        return;
                    }
                }
                // Any other second-frame kind reports 0, the value ret holds here, along with that
                // frame's payload.
                callback.onResult(ret, cmdFrame.getPayload());
            }
        }).start();;
        return 0;
    }

    /**
     * Reads one frame without writing anything, using writeAndRead with timeout in milliseconds.
     * The payload is copied into datain, which serves as the output and caps the copy at its
     * length. The payload's full length is returned, and it can exceed what was copied. A 0x13
     * frame of kind 0x2f or 0xf3 gives -1; other errors give -1, -3 or -6, and a negative timeout
     * gives -2.
     */
    public int receiveFrameData(byte [] datain, int timeout) {
        if (timeout < 0) {
            Logger2.info("Enter receiveFrameData PARAM_ERROR");
            return -2;
        }
        recvFrame = null;
        cmdFrame = null;

        int ret = -1;

        ret = writeAndRead(null, timeout);
        if ((ret == 0)
                && (recvFrame.getFlags() == 0x13)
                && ((recvFrame.getKind() == FRAME_RECV_FAILED)
                || (recvFrame.getKind() == FRAME_CMD_ERR))) {
            Logger2.info("Recv FrameData FRAME_DATA_ERR ");
            ret = -1;
        }

        if (ret != 0) {
            return ret;
        }

        if (datain != null) {
            if (recvFrame.getPayload() != null) {
                copyPayload(recvFrame.getPayload(), datain);
            }
        }

        // A frame with no payload, such as any 0x13 frame from the parser, returns 0, the same as
        // an empty payload.
        if (recvFrame != null) {
            if (recvFrame.getPayload() != null) {
                return recvFrame.getPayload().length;
            }
        }
        return 0;
    }
}
