/*
 * Wraps a device-service serial port handle as a BaseSerial: initPort fetches the handle, initOpen
 * opens and configures it, write and read exchange data, and close releases it. Two flags are set
 * by initOpen and cleared by close. Until both are true, read and write throw SerialOpenException.
 * Reads poll the port, adding chunks until a terminator matches, enough bytes arrive or the
 * timeout passes.
 */
package com.torrovik.cardterminal.hal.t1;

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
import com.topwise.cloudpos.aidl.serialport.AidlSerialport;

import java.io.ByteArrayOutputStream;

public class Serial extends BaseSerial {

	private AidlSerialport serialport = null;
	private boolean isSerialPortOpen = false;
	private boolean isSerialPortInit = false;
	/**
	 * Port number passed to the device service; initPort always uses this value.
	 */
	private int mPort = 2;

	/**
	 * A negative timeout never expires; otherwise a 20 ms grace is added, so a 1000 ms timeout
	 * expires once more than 1020 ms have passed.
	 */
	private boolean isTimeout(long initialTime, int timeout) {
		if (timeout < 0)
			return false;

		long now = System.currentTimeMillis();

		return now - initialTime > timeout + 20;
	}

	@Override
	public void close() throws SerialCloseException, SerialHardwareException {
		try {
			serialport.close();
			isSerialPortOpen = false;
			isSerialPortInit = false;
		} catch (RemoteException e) {
			throw new SerialCloseException();
		}
	}

	@Override
	public void write(byte[] data) throws SerialOpenException, SerialInvalidParamsException, SerialDataWriteException,
			SerialHardwareException {
		if (!isSerialPortOpen || !isSerialPortInit) {
			throw new SerialOpenException();
		}

		if (data != null) {
			try {
				serialport.sendData(data, 60000);
			} catch (RemoteException e) {
				throw new SerialDataWriteException();
			}
		} else {
			throw new SerialInvalidParamsException();
		}
	}

	@Override
	public byte[] read(int timeout, int length, Terminator terminator)
			throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException,
			SerialHardwareException, SerialOpenException {
		if (!isSerialPortOpen || !isSerialPortInit) {
			throw new SerialOpenException();
		}

		if (timeout < 0) {
			throw new SerialInvalidParamsException();
		}

		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int total_length = 0;

		long startTime = System.currentTimeMillis();

		// The first poll always runs, since at least 20 ms must pass before isTimeout reports
		// true.
		while (!isTimeout(startTime, timeout)) {
			byte[] buffer = null;

			try {
				buffer = serialport.readData(0);
			} catch (RemoteException e) {
				throw new SerialDataReadException();
			}

			int bytesRead = 0;

			if (buffer != null && buffer.length > 0) {
				byteBuffer.write(buffer, 0, buffer.length);
				bytesRead = buffer.length;
			}

			total_length += bytesRead;

			// The terminator sees every byte gathered so far and is checked before the length, so
			// a match returns even when fewer than length bytes arrived.
			if (terminator != null && terminator.terminate(byteBuffer.toByteArray())) {
				return byteBuffer.toByteArray();
			}

			// Whole chunks are appended, so the result can exceed length; with length 10 and two
			// 8-byte chunks, 16 bytes are returned.
			if (total_length >= length) {
				return byteBuffer.toByteArray();
			}

			SystemClock.sleep(100);
		}

		// Bytes gathered before the timeout are discarded.
		throw new SerialTimeoutException();
	}

	@Override
	public byte[] read(int timeout, int length) throws SerialOpenException, SerialInvalidParamsException,
			SerialDataReadException, SerialTimeoutException, SerialHardwareException {
		return read(timeout, length, null);
	}

	@Override
	public byte[] read(int timeout) throws SerialOpenException, SerialInvalidParamsException, SerialDataReadException,
			SerialTimeoutException, SerialHardwareException {
		// Without a length, a read stops at 1024 bytes or more.
		return read(timeout, 1024);
	}

	@Override
	public void initPort(BaseSerial.Port port) {
		// The handle can be null here, which initOpen reports as SerialHardwareException.
		serialport = DeviceServiceManager.getInstance().getSerialPort(mPort);
	}

	@Override
	public void initOpen(BaseSerial.BaudRate baudRate, BaseSerial.DataBits dataBits, BaseSerial.Parity parity, BaseSerial.StopBits stopBits)
			throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
		try {
			if (serialport == null) {
				throw new SerialHardwareException();
			}
			isSerialPortOpen = serialport.open();
			// Close and reopen the port before initialising it
			serialport.close();
			isSerialPortOpen = serialport.open();
			// A false result from init leaves reads and writes refused even though the port is
			// open.
			isSerialPortInit = serialport.init(baudRate.getValue(), (byte) dataBits.getValue(), (byte) parity.getValue(), (byte) stopBits.getValue());
		} catch (RemoteException e) {
			throw new SerialOpenException();
		}
	}
}
