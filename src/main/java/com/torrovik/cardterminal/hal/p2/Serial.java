package com.torrovik.cardterminal.hal.p2;

import android.os.SystemClock;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The serial line is the tty device node of the port (path followed by number, e.g. /dev/ttyUSB1),
 * read and written as a file. The pay service offers no serial port, so the line settings stay as
 * the system configured the node; initOpen only checks them.
 */
public class Serial extends BaseSerial {
    private File device;
    private FileInputStream in;
    private FileOutputStream out;

    private boolean isTimeout(long start, int timeout) {
        return System.currentTimeMillis() - start > timeout;
    }

    @Override
    public void initPort(Port port) {
        device = new File(port.path + port.number);
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException {
        if (baudRate == null || dataBits == null || parity == null || stopBits == null)
            throw new SerialInvalidParamsException();
        try {
            in = new FileInputStream(device);
            out = new FileOutputStream(device, true);
        } catch (IOException e) {
            if (in != null) try { in.close(); } catch (IOException ignored) { }
            in = null;
            out = null;
            throw new SerialOpenException();
        }
    }

    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException {
        if (in == null) throw new SerialNotOpenedException();
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            throw new SerialCloseException();
        } finally {
            in = null;
            out = null;
        }
    }

    @Override
    public void write(byte[] bytes) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException {
        if (bytes == null) throw new SerialInvalidParamsException();
        if (out == null) throw new SerialNotOpenedException();
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            throw new SerialDataWriteException();
        }
    }

    /**
     * Polls every 100 ms until length bytes have arrived or the terminator accepts the data read so
     * far; a negative timeout is refused.
     */
    @Override
    public byte[] read(int timeout, int length, Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException {
        if (timeout < 0 || length <= 0) throw new SerialInvalidParamsException();
        if (in == null) throw new SerialNotOpenedException();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[length];
        long start = System.currentTimeMillis();
        try {
            while (!isTimeout(start, timeout)) {
                int available = in.available();
                if (available > 0) {
                    int n = in.read(chunk, 0, Math.min(available, length - buffer.size()));
                    if (n > 0) buffer.write(chunk, 0, n);
                }
                if (buffer.size() >= length || (terminator != null && buffer.size() > 0 && terminator.terminate(buffer.toByteArray())))
                    return buffer.toByteArray();
                SystemClock.sleep(100);
            }
        } catch (IOException e) {
            throw new SerialDataReadException();
        }
        throw new SerialTimeoutException();
    }

    @Override
    public byte[] read(int timeout, int numOfBytes) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException {
        return read(timeout, numOfBytes, null);
    }

    @Override
    public byte[] read(int timeout) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException {
        return read(timeout, 1024, null);
    }
}
