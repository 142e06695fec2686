/*
 * Meets the serial port contract with no port behind it: port setup, open, close and write do
 * nothing. Every read overload returns an empty array at once, without waiting for the timeout or
 * a terminator.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

public class Serial extends BaseSerial {

    @Override
    public void initPort(Port port) {

    }

    @Override
    public void initOpen(BaseSerial.BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) {

    }

    @Override
    public void close() {

    }

    @Override
    public void write(byte[] data) {

    }

    @Override
    public byte[] read(int dataLen, int timeOut, Terminator terminationChar) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        // This overload declares the serial exceptions but never throws any; callers always get a
        // zero-length array.
        return new byte[0];
    }

    @Override
    public byte[] read(int dataLen, int timeOut) {
        return new byte[0];
    }

    @Override
    public byte[] read(int dataLen) {
        return new byte[0];
    }
}
