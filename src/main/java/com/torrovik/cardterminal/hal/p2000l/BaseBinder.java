/*
 * Wraps a TtyDevice serial port with blocking read, write, setup and close calls for subclasses
 * that supply open and getTtyDev. Every public call here except open first checks isOpened and
 * throws "Unopened serial port" otherwise, so open must succeed before init, initUsb, sendData or
 * the reads. Both reads poll ttyRead in a loop and check isTimeout against a start time taken
 * once, so the timeout covers the whole call rather than each chunk. Device failures surface as
 * plain Exceptions carrying the device result code.
 */
package com.torrovik.cardterminal.hal.p2000l;

import com.basewin.base.application.BaseService;
import com.odm.tty.TtyDevice;

import java.io.ByteArrayOutputStream;

abstract class BaseBinder extends BaseService {
    /**
     * Must be set by the subclass before any method here is called, since each one dereferences
     * it.
     */
    protected TtyDevice mTtyDevice;

    /**
     * @param time    超时时间,单位毫秒
     * @param readLen 读取的数据长度
     * @return 返回读到的数据
     */
    public byte[] readData(int time, int readLen) throws Exception {
        validateMinNumber(time, "timeout", 0);
        byte[] ret;
        if (mTtyDevice.isOpened()) {
            // Taken once, so the timeout bounds the whole read across all chunks.
            long start = System.currentTimeMillis();
            byte[] res = new byte[readLen];
            int currentLen = 0;
            while (true) {
                if (isTimeout(start, time)) {
                    throw new Exception("A serial port timeout");
                }
                // Asks only for the bytes still missing: with readLen 8 and 5 bytes already read,
                // the next request is for 3, and they land at res[5..7].
                byte[] subRes = new byte[readLen - currentLen];
                int readed = mTtyDevice.ttyRead(subRes, readLen - currentLen);
                // A return of 0 or any negative value other than -1 just loops again; only -1 is
                // treated as an error.
                if (readed > 0) {
                    currentLen += readed;
                    if (currentLen > readLen) {
                        System.arraycopy(subRes, 0, res, currentLen - readed, readLen - currentLen + readed);
                    } else {
                        System.arraycopy(subRes, 0, res, currentLen - readed,  readed);
                    }
                    // Returns only once readLen bytes are collected; a short read ends in the
                    // timeout exception, and the bytes already received are discarded.
                    if (currentLen >= readLen) {
                        ret = res;
                        break;
                    }
                } else if (readed == -1) {
                    throw new Exception("ttyReadBlock error " + readed);
                }
            }
            return ret;
        } else {
            throw new Exception("Unopened serial port");
        }
    }

    public byte[] readData(int time) throws Exception {
        validateMinNumber(time, "timeout", 0);
        byte[] ret;
        if (mTtyDevice.isOpened()) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            boolean isFinish = false;
            // Never reset, so a steady stream of data still ends in a timeout once time ms plus
            // the grace has passed.
            long itemTime = System.currentTimeMillis();
            while (true) {
                boolean isTimeOut = false;
                if (isTimeout(itemTime, time)) {
                    isTimeOut = true;
                } else {
                    // Reads up to 1024 bytes per pass into a fresh buffer and copies only the
                    // bytes returned.
                    byte[] subRes = new byte[1024];
                    int readed = mTtyDevice.ttyRead(subRes);
                    // Pauses 70 ms after every read; a read that returns 0 ends the loop and
                    // returns what was collected, which may be empty.
                    Thread.sleep(70);
                    if (readed > 0) {
                        byte[] data = new byte[readed];
                        System.arraycopy(subRes, 0, data, 0, readed);
                        outputStream.write(data);
                    } else if (readed == 0) {
                        isFinish = true;
                    } else if (readed == -1) {
                        throw new Exception("ttyReadBlock error " + readed);
                    }
                }
                if (isFinish) {
                    ret = outputStream.toByteArray();
                    break;
                }
                // Reached only when time ran out before a zero-length read, so everything
                // collected is dropped.
                if (isTimeOut) {
                    throw new Exception("A serial port timeout");
                }
            }
            return ret;
        } else {
            throw new Exception("Unopened serial port");
        }
    }

    public boolean close() throws Exception {
        if (mTtyDevice.isOpened()) {
            if (mTtyDevice.ttyClose() == 0) {
                return true;
            } else {
                throw new Exception("Serial port closure failed");
            }
        } else {
            throw new Exception("Unopened serial port");
        }
    }

    public boolean init(int baud, byte bytesize, byte parity, byte stopBit) throws Exception {
        if (mTtyDevice.isOpened()) {
            // stopBit is passed before parity, the reverse of this method's own parameter order.
            int res = mTtyDevice.ttyInit(baud, bytesize, stopBit, parity);
            if (res == 0) {
                return true;
            } else {
                throw new Exception("ttyInit failed " + res);
            }
        } else {
            throw new Exception("Unopened serial port");
        }
    }

    public boolean initUsb() throws Exception {
        if (mTtyDevice.isOpened()) {
            // Passes false to ttyUsbInit, and reports any non-zero result with the same "ttyInit
            // failed" text as init.
            int res = mTtyDevice.ttyUsbInit(false);
            if (res == 0) {
                return true;
            } else {
                throw new Exception("ttyInit failed " + res);
            }
        } else {
            throw new Exception("Unopened serial port");
        }
    }

    public abstract boolean open() throws Exception;

    public boolean sendData(byte[] data) throws Exception {
        validateNull(data, "data");
        if (mTtyDevice.isOpened()) {
            // A partial write is not retried; any count other than data.length throws with the
            // count written.
            final int writtenLength = mTtyDevice.ttyWrite(data, data.length);
            if (writtenLength == data.length) {
                return true;
            } else {
                throw new Exception("The serial port sends the data exception " + writtenLength);
            }
        } else {
            throw new Exception("Unopened serial port");
        }
    }

    protected abstract String getTtyDev();

    /**
     * A negative timeout never expires. Otherwise 20 ms of grace is added: with timeout 1000, the
     * call times out only after more than 1020 ms have passed.
     */
    protected boolean isTimeout(long startTime, int timeout) {
        if(timeout < 0) return false;
        long nowTime = System.currentTimeMillis();
        return nowTime - startTime > timeout + 20;
    }
}
