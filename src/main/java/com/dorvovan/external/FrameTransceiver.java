/*
 * Runs one request/response exchange over a CommPort: a Frame with STX 2 and ETX 3 is written, and
 * the port is polled for a four-byte header starting with STX. That header's length sizes the rest
 * of the read, and the joined bytes are parsed and checked for STX, ETX, expected command and LRC.
 * transceive blocks and copies the reply data into the caller's array. transceiveAsync sends on
 * the calling thread and finishes receiving on a new thread that reports through ResponseCallback.
 * Codes are 0 on success, -1 on I/O or frame errors, -3 on timeout, -6 on cancellation, or any
 * nonzero port.available() result.
 */
package com.dorvovan.external;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;

public class FrameTransceiver {

    private CommPort port;
    /**
     * Volatile so a cancel() from another thread reaches the polling loops; each call resets it,
     * so a cancel issued before a call has no effect on it.
     */
    private volatile boolean cancelled = false;

    public FrameTransceiver(CommPort port) {
        this.port = port;      //通信接口连接
    }

    public void cancel() {
        this.cancelled = true;    // 通信取消
    }

    /**
     * Asks the port each time for only the bytes still missing and sleeps 50 ms when none arrive.
     * The timeout is in seconds from the caller's startTime, not from this call, and 0 or less
     * disables it. Returns buf.length when full, -3 on timeout, -6 on cancel, or -1 on a negative
     * read.
     */
    private int readRest(byte[] buf, int off, long startTime, int timeout) {
        byte[] tmp = new byte[buf.length - off];
        while (off < buf.length) {
            if ((timeout > 0) && (System.currentTimeMillis() > (startTime + timeout * 1000))) {
                return -3;
            }
            if (cancelled) {
                return -6;
            }
            int n = this.port.read(tmp, buf.length - off);
            if (n < 0) {
                return -1;
            }
            if (n == 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            System.arraycopy(tmp, 0, buf, off, n);
            off += n;
        }
        return off;
    }

    /**
     * A nonzero port.available() result is returned before anything is sent. Returns 0 only when a
     * complete reply passed every check.
     */
    public int transceive(byte command, byte[] data, byte expectCmd, byte[] response, int timeout) {
        long startTime = System.currentTimeMillis();      //开始时间
        byte[] headBuf = new byte[4];       //响应头缓冲区
        int ret, len = 0;
        cancelled = false;      //取消标志位
        if ((ret = this.port.available()) != 0) {
            return ret;   // 通道不可用
        }
        final  Frame sendFrame = new Frame();
        sendFrame.setStx((byte) 2);        //发送帧起始符
        sendFrame.setCommand(command);       //发送命令
        sendFrame.setData(data);        //发送数据
        sendFrame.setEtx((byte) 3);        //结束符

        byte[] buffer = sendFrame.toBytes();
        String s = ByteUtils2.toHexString(buffer);  //转换为16进制
        Logger2.debug("发送：{}",s);        //日志记录

        if (this.port.write(buffer, buffer.length) != buffer.length) {// 发送长度不一致
            return -1;
        }

        // A chunk whose first byte is not STX is discarded and polling goes on, so leading noise
        // is skipped up to four bytes at a time.
        while (true) {       //等待响应帧头

            if ((timeout > 0) && (System.currentTimeMillis() > (startTime + timeout * 1000))) {
                return -3;     // 超时
            }

            if (cancelled) {      //判断是否取消了操作
                return -6;
            }
            try {
                Thread.sleep(50);       //发送线程睡眠50ms
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if ((ret = this.port.read(headBuf, headBuf.length)) == 0) {
                continue;   // 接收不到数据
            }

            if (ret == -1) {
                return -1;
            }

            if (headBuf[0] == 2) {
                if (ret < headBuf.length && (ret = readRest(headBuf, ret, startTime, timeout)) < 0) {
                    return ret;
                }
                break;  //收到STX，跳出循环
            }
        }

        // The header holds STX, two length bytes and the command, so the len bytes still to come
        // are data, ETX and LRC. Example: length 0x0003 means one data byte, and the 7-byte reply
        // has its LRC at index len + 3 = 6.
        len = ((headBuf[1] << 8) & 0xFF00) | (headBuf[2] & 0xFF);
        byte[] dataBuf = new byte[len];

        Logger2.debug("length = {}", len);

        ret = this.port.read(dataBuf, len);    //读取数据
        // A length below 2 cannot hold ETX and LRC.
        if (ret < 0 || len < 2) {
            return -1;     //接收数据错误
        }
        if (ret < len && (ret = readRest(dataBuf, ret, startTime, timeout)) < 0) {
            return ret;
        }

        // Header and body are rejoined so Frame parses them with the same layout used for sending.
        byte[] recvData = new byte[len + 4];
        System.arraycopy(headBuf, 0, recvData, 0, headBuf.length);
        System.arraycopy(dataBuf, 0, recvData, headBuf.length, dataBuf.length);
        String b = ByteUtils2.toHexString(recvData);
        Logger2.debug("接收：{}",b);
        final Frame recvFrame = new Frame(recvData);
        if (recvFrame.getStx() == 2 && recvFrame.getEtx() == 3) {
            if (recvFrame.getCommand() != expectCmd || recvFrame.calculateLrc() != recvData[len + 3]) {
                Logger2.error(String.format("CMD %02x, %02x", recvFrame.getCommand(), expectCmd));
                Logger2.error(String.format("LRC %02x, %02x", recvFrame.calculateLrc(), recvData[len + 3]));
                return -1;     //接收数据错误
            }
        } else {
            Logger2.error("STX、ETX 不符合");
            Logger2.error(String.format("接收数据 STX = 0x%02x, ETX = 0x%02x", recvFrame.getStx(), recvFrame.getEtx()));
            return -1;    //接收数据不符合
        }

        // response.length caps the copy: longer data is cut off, shorter data leaves the rest of
        // response untouched, and the actual data length is not returned.
        if (response != null && recvFrame.getData() != null) {
            if (recvFrame.getData().length > response.length)
                System.arraycopy(recvFrame.getData(), 0, response, 0, response.length);
            else
                System.arraycopy(recvFrame.getData(), 0, response, 0, recvFrame.getData().length);
        }

        return 0;
    }
    /**
     * A 0 return only means the request was written; the reply outcome comes later through
     * callback on a new thread, where each return is preceded by one onResult call.
     */
    public int transceiveAsync(byte command, byte[] data, byte expectCmd, ResponseCallback callback, int timeout) {
        long startTime = System.currentTimeMillis();
        int ret;
        cancelled = false;
        if ((ret = this.port.available()) != 0) {
            return ret;
        }
        final  Frame sendFrame = new Frame();
        sendFrame.setStx((byte) 2);
        sendFrame.setCommand(command);
        sendFrame.setData(data);
        sendFrame.setEtx((byte) 3);

        byte[] buffer = sendFrame.toBytes();
        String s = ByteUtils2.toHexString(buffer);
        Logger2.debug("发送：{}",s);
        if (this.port.write(buffer, buffer.length) != buffer.length) {// 发送长度不一致
            return -1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] headBuf = new byte[4];
                while (true) {
                    if ((timeout > 0) && (System.currentTimeMillis() > (startTime + timeout * 1000))) {
                        callback.onResult(-3, null);
                        return;
                    }

                    if (cancelled) {
                        callback.onResult(-6, null);
                        return;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    int ret = port.read(headBuf, headBuf.length);
                    if (ret == 0) {
                        continue;
                    }

                    if (ret == -1) {
                        callback.onResult(ret, null);
                        return;
                    }
                    if (headBuf[0] == 2) {
                        if (ret < headBuf.length && (ret = readRest(headBuf, ret, startTime, timeout)) < 0) {
                            callback.onResult(ret, null);
                            return;
                        }
                        break;
                    }
                }

                int len = ((headBuf[1] << 8) & 0xFF00) | (headBuf[2] & 0xFF);
                byte[] dataBuf = new byte[len];
                Logger2.error(String.format("len = 0x%02x%02x", headBuf[1], headBuf[2]));
                Logger2.debug("length = {}", len);
                // Unlike transceive, the body gets at most ten 512-byte reads 50 ms apart, with no
                // timeout or cancel checks. A read longer than the bytes still expected, or a
                // count short of len after ten tries, gives -1.
                int count = 0;
                for (int i = 0; i < 10; i++) {
                    byte[] tmpData = new byte[512];
                    int tmpLen = port.read(tmpData, tmpData.length);
                    if (tmpLen < 0 || tmpLen > len - count) {
                        callback.onResult(-1, null);
                        return;
                    }
                    System.arraycopy(tmpData, 0, dataBuf, count, tmpLen);
                    count += tmpLen;
                    if (count == len)
                        break;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger2.debug("receive {}", count);
                if (count != len) {
                    callback.onResult(-1, null);
                    return;
                }

                byte[] recvData = new byte[len + 4];
                System.arraycopy(headBuf, 0, recvData, 0, headBuf.length);
                System.arraycopy(dataBuf, 0, recvData, headBuf.length, dataBuf.length);
                String b = ByteUtils2.toHexString(recvData);
                Logger2.debug("接收：{}", b);
                final Frame recvFrame = new Frame(recvData);

                if (recvFrame.getStx() == 2 && recvFrame.getEtx() == 3) {
                    if (recvFrame.getCommand() != expectCmd || recvFrame.calculateLrc() != recvData[len + 3]) {
                        Logger2.error(String.format("CMD %02x, %02x", recvFrame.getCommand(), expectCmd));
                        // On a command or LRC mismatch, a reply command of 0xC2 is reported as -6
                        // rather than -1.
                        if (recvFrame.getCommand() == (byte) 0xC2) {
                            callback.onResult(-6, null);
                            return;
                        }
                        Logger2.error(String.format("LRC %02x, %02x", recvFrame.calculateLrc(), recvData[len + 3]));
                        callback.onResult(-1, null);
                        return;
                    }
                } else {
                    Logger2.error("STX、ETX 不符合");
                    Logger2.error(String.format("接收数据 STX = 0x%02x, ETX = 0x%02x", recvFrame.getStx(), recvFrame.getEtx()));
                    callback.onResult(-1, null);
                    return;
                }

                // The callback receives the parsed data array of len - 2 bytes, without ETX and
                // LRC, instead of a copy into a caller buffer.
                callback.onResult(0, recvFrame.getData());
            }
        }).start();

        return 0;
    }
}
