/*
 * Reads and writes a serial port taken from DeviceHelper. initPort picks the RS232 or USB port and
 * initOpen opens and configures it. read, write and close then act on that port, so initPort must
 * come first. read polls the port until it has the requested length, the terminator matches or the
 * timeout passes, and service errors become the serial exceptions.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.os.RemoteException;
import android.os.SystemClock;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.serialport.USerialPort;

import java.io.ByteArrayOutputStream;

public class Serial extends BaseSerial {
    private USerialPort serialPort;

    /**
     * A negative timeout never expires. Otherwise 20 ms of slack is added, so a 1000 ms timeout
     * expires only after more than 1020 ms.
     */
    private boolean isTimeout(long start, int timeout) {
        if (timeout < 0) return false;
        return System.currentTimeMillis() - start > (timeout + 20);
    }

    @Override
    public void close() throws SerialCloseException {
        try {
            int ret = serialPort.close();
            if (ret != 0) {
                throw new SerialCloseException();
            }
        } catch (RemoteException e) {
            throw new SerialCloseException();
        }
    }

    @Override
    public void write(byte[] bytesToWrite) throws SerialInvalidParamsException, SerialDataWriteException {
        if (bytesToWrite != null) {
            try {
                // Each write waits up to 5000 ms. A negative return and any exception,
                // RemoteException included, both become SerialDataWriteException.
                if (serialPort.write(bytesToWrite, 5000) < 0)
                    throw new SerialDataWriteException();
            } catch (Exception e) {
                throw new SerialDataWriteException();
            }
        } else
            throw new SerialInvalidParamsException();
    }

    @Override
    public byte[] read(int timeout, int length, Terminator terminator) throws
            SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        int totalReadBytes = 0;
        // Negative timeouts are rejected here, so the no-expiry case in isTimeout is never reached
        // from read.
        if (timeout >= 0) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            long start = System.currentTimeMillis();
            BytesValue respValue;
            // The check runs before each read, and it fails only after more than timeout plus 20
            // ms, so a zero timeout still allows a first read.
            while (!isTimeout(start, timeout)) {
                respValue = new BytesValue();
                int readBytes = 0;
                try {
                    // Each call asks for the remaining length and the full timeout, so one call can
                    // push the total wait past timeout.
                    serialPort.readData(length - totalReadBytes, respValue, timeout);
                } catch (RemoteException e) {
                    throw new SerialDataReadException();
                }
                if (respValue.getData() != null && respValue.getData().length > 0) {
                    readBytes = respValue.getData().length;
                    buffer.write(respValue.getData(), 0, readBytes);
                }
                totalReadBytes += readBytes;
                // The terminator sees the whole buffer on each pass, not just the new bytes.
                // Reaching the requested length also ends the read.
                if (terminator != null && terminator.terminate(buffer.toByteArray()) || totalReadBytes >= length) {
                    return buffer.toByteArray();
                }
                // The 100 ms pause between reads counts against the timeout.
                SystemClock.sleep(100);
            }
            throw new SerialTimeoutException();
        } else {
            throw new SerialInvalidParamsException();
        }
    }

    @Override
    public byte[] read(int timeout, int length) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        return read(timeout, length, null);
    }

    @Override
    public byte[] read(int timeout) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        // Uses a default length of 1024 with no terminator.
        return read(timeout, 1024, null);
    }

    @Override
    public void initPort(Port port) {
        // Other port types leave serialPort as it was, possibly null, which initOpen reports as a
        // hardware error.
        switch (port.type) {
            case RS232:
                serialPort = DeviceHelper.me().getSerialPort("BASECOM0");
                break;
            case USB:
                serialPort = DeviceHelper.me().getSerialPort("USBD");
                break;
            default:
                break;
        }
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        // Records whether the port was opened, so a RemoteException after open also closes it.
        boolean opened = false;
        try {
            if (serialPort == null)
                throw new SerialHardwareException();
            int ret = serialPort.open();
            if (ret != 0)
                throw new SerialOpenException();
            opened = true;
            ret = serialPort.init(baudRate.getValue(), parity.getValue(), dataBits.getValue());
            if (ret != 0) {
                // Closes the port before reporting bad parameters, so a failed init does not leave
                // it open.
                closeQuietly();
                throw new SerialInvalidParamsException();
            }
        } catch (RemoteException e) {
            if (opened)
                closeQuietly();
            throw new SerialInvalidParamsException();
        }
    }

    /**
     * Closes the port on failure paths; the close result and any RemoteException are ignored.
     */
    private void closeQuietly() {
        try {
            serialPort.close();
        } catch (RemoteException ignored) {
        }
    }

}
