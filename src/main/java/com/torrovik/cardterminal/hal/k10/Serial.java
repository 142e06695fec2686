/*
 * Wraps the vendor serial-port client behind the BaseSerial interface. Calls must come in order:
 * initPort fetches the port client from the device set, then initOpen opens it with the requested
 * line settings and sets both open flags. read and write reject calls while those flags are unset,
 * and close clears them on success. read polls the port in a loop, pausing 100 ms after each empty
 * read, until data arrives or the timeout passes.
 */
package com.torrovik.cardterminal.hal.k10;

import android.os.Bundle;
import android.os.SystemClock;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.pos.sdk.DeviceSet;
import com.pos.sdk.serialport.SerialPortClient;

import java.io.ByteArrayOutputStream;

public class Serial extends BaseSerial {
	/**
	 * Both flags are set together in initOpen and cleared together in close; read and write
	 * require both.
	 */
	private boolean isSerialPortOpen = false;
	private boolean isSerialPortInit = false;

	/**
	 * Null until initPort runs, so close and initOpen need initPort to have been called first.
	 */
	private SerialPortClient serialPortDevice;
	private DeviceSet deviceManager;

	public Serial(DeviceSet deviceSet) {
		this.deviceManager = deviceSet;
	}

	// SDK parity codes: 0 none, 1 odd, 2 even
	private byte getParity(Parity p) {
		switch (p) {
			case EVEN:
				return 2;
			case ODD:
				return 1;
			case NO:
			default:
				return 0;
		}
	}

	private boolean isTimeout(long ms, int timeout) {
		// -1 -> no check
		if (timeout < 0)
			return false;
		// Allows 20 ms beyond the timeout, so a 1000 ms timeout expires once more than 1020 ms
		// have passed.
		return System.currentTimeMillis() - ms > timeout + 20;
	}

	@Override
	public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {
		// On a failed close the flags stay set, so the port still counts as open.
		if (serialPortDevice.close()) {
			isSerialPortOpen = false;
			isSerialPortInit = false;
		}
		else
			throw new SerialCloseException();
	}

	@Override
	public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException, SerialOpenException {
		if (!(isSerialPortOpen && isSerialPortInit))
			throw new SerialOpenException();

		if (data == null)
			throw new SerialInvalidParamsException();

		if (!serialPortDevice.write(data))
			throw new SerialDataWriteException();
	}

	@Override
	public byte[] read(int timeout, int samples, Terminator t) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
		if (!(isSerialPortOpen && isSerialPortInit))
			throw new SerialOpenException();

		// Negative timeouts are rejected here, so the no-check path in isTimeout is never reached
		// from read.
		if (timeout < 0)
			throw new SerialInvalidParamsException();
		ByteArrayOutputStream lParams = new ByteArrayOutputStream();
		byte[] buff;

		int ilen = 0;
		long ms = System.currentTimeMillis();
		int len;
		while (!isTimeout(ms, timeout)) {
			// A fresh buffer of samples bytes is allocated on each pass; samples caps what one
			// port read can return and is not a count to wait for.
			buff = new byte[samples];
			// Each port read is given the full timeout rather than the time remaining in the
			// window.
			len = serialPortDevice.read(buff, timeout);
			// only the bytes the port delivered are taken
			if (len > 0) {
				lParams.write(buff, 0, len);
			}
			else
				len = 0;

			ilen += len;

			// Returns once the port has delivered bytes, or at once when samples is 0.
			if (ilen > 0 || ilen >= samples) {
				return lParams.toByteArray();
			}

			// Pauses after each empty read so the loop does not spin on the port.
			SystemClock.sleep(100);
		}

		// Reached only when no port read returned any bytes before the window closed.
		throw new SerialTimeoutException();
	}

	@Override
	public byte[] read(int timeout, int samples) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
		return read(timeout, samples, null);
	}

	@Override
	public byte[] read(int timeout) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
		// The single-argument form allows up to 1024 bytes per port read.
		return read(timeout, 1024, null);
	}

	@Override
	public void initPort(Port p) {
		this.serialPortDevice = deviceManager.getSerialPort();
	}

	@Override
	public void initOpen(BaudRate b, DataBits d, Parity p, StopBits s) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
		// Without an earlier initPort call there is no client to open.
		if (serialPortDevice == null)
			throw new SerialHardwareException();

		Bundle bundle = new Bundle();
		// Line settings go to the SDK as byte values in a Bundle under the SDK's keys, and parity
		// uses the code from getParity.
		bundle.putByte("TAG_DATA_BITS", (byte) d.getValue());
		bundle.putByte("TAG_CHECK_BITS", getParity(p));
		bundle.putByte("TAG_STOP_BITS", (byte) s.getValue());

		// Both flags are set only when open succeeds; on failure they keep their previous values
		// and SerialOpenException is thrown.
		if (serialPortDevice.open(b.getValue(), bundle)) {
			isSerialPortOpen = true;
			isSerialPortInit = true;
		}
		else
			throw new SerialOpenException();
	}
}
