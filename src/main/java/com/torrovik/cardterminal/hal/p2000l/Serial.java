/*
 * Adapts a BaseBinder-backed port to the BaseSerial contract. initPort picks the device path and
 * creates the binder, initOpen opens and configures it, and write, close and the read overloads
 * pass data through it. Every operation first checks that a binder exists and throws
 * SerialHardwareException if not, so initPort with a USB or RS232 port must come before anything
 * else. Binder exceptions are logged and mapped to serial exception types by looking for
 * "Unopened" or "ttyReadBlock error" in their messages.
 */
package com.torrovik.cardterminal.hal.p2000l;

import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.torrovik.utils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

public class Serial extends BaseSerial{

    private static final String TAG = Serial.class.getName();
    /**
     * Set only by initPort, and only for USB or RS232 ports; while it is null every other method
     * throws SerialHardwareException.
     */
    private BaseBinder serialPortBinder;

    /**
     * A negative timeout never expires. Otherwise 20 ms of slack is added, so with timeout 1000
     * this returns true only once more than 1020 ms have passed since startTime.
     */
    private boolean isTimeout(long startTime, int timeout) {
        if (timeout < 0) {
            return false;
        }
        long endTime = System.currentTimeMillis();
        return (endTime - startTime) > (timeout + 20);
    }

    /**
     * Maps parity to the byte the binder's init expects: EVEN gives 1, ODD gives 2 and any other
     * value gives 0.
     */
    private byte getParityValue(Parity parity) {
        switch (parity) {
            case EVEN:
                return 1;
            case ODD:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public void initPort(Port port) {
        // Other port types leave serialPortBinder as it was, which stays null unless an earlier
        // call set it.
        if (port.type == PortType.USB || port.type == PortType.RS232) {
            // When AbstractTerminal reports the model compared here, the path is fixed to
            // "/dev/ttyGS" and port.path is ignored; only port.number still varies.
            if (Objects.equals(AbstractTerminal.getInstance().getModel(), "P2000L")) {
                serialPortBinder = new RS232USBBinder("/dev/ttyGS", port.number);
            } else {
                serialPortBinder = new RS232USBBinder(port.path, port.number);
            }
        }
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        if (serialPortBinder != null) {
            try {
                // Open must succeed before init, and any failure here becomes SerialOpenException.
                serialPortBinder.open();
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new SerialOpenException();
            }
            try {
                // Data bits and stop bits are narrowed to byte. An init failure whose message
                // mentions "Unopened" is reported as an open problem; any other failure is
                // reported as bad parameters.
                serialPortBinder.init(baudRate.getValue(), (byte) dataBits.getValue(), getParityValue(parity), (byte) stopBits.getValue());
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                if (e.getMessage() != null && e.getMessage().contains("Unopened")) {
                    throw new SerialOpenException();
                } else {
                    throw new SerialInvalidParamsException();
                }
            }
        } else {
            throw new SerialHardwareException();
        }
    }

    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {
        if (serialPortBinder != null) {
            try {
                serialPortBinder.close();
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                if (e.getMessage() != null && e.getMessage().contains("Unopened")) {
                    throw new SerialNotOpenedException();
                } else {
                    throw new SerialCloseException();
                }
            }
        } else {
            throw new SerialHardwareException();
        }
    }

    @Override
    public void write(byte[] bytes) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException {
        if (serialPortBinder != null) {
            // A null array is rejected before the binder is touched, while an empty array is
            // passed through.
            if (bytes != null) {
                try {
                    serialPortBinder.sendData(bytes);
                } catch (Exception e) {
                    Logger.instance().e(TAG, Log.getStackTraceString(e));
                    if (e.getMessage() != null && e.getMessage().contains("Unopened")) {
                        throw new SerialNotOpenedException();
                    } else {
                        throw new SerialDataWriteException();
                    }
                }
            } else {
                throw new SerialInvalidParamsException();
            }
        } else {
            throw new SerialHardwareException();
        }
    }

    /**
     * Reads chunks until at least minLenRead bytes have arrived, the terminator accepts the bytes
     * collected so far, or the whole timeout plus 20 ms runs out. Each call passes the full
     * maxBuffer, not the number of bytes still missing. So if the binder returns 6 and then 10
     * bytes for minLenRead 10, 16 bytes come back.
     */
    @Override
    public byte[] read(int timeout, int minLenRead, Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        if (serialPortBinder != null) {
            if (timeout >= 0) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                int dataRead;
                int totalDataRead = 0;
                int maxBuffer = 2048;
                int timeoutUnit = 2000;
                // The chunk size is capped at minLenRead. A minLenRead of 0 or less gives a
                // non-positive size, and the loop ends after the first read because 0 >=
                // minLenRead.
                if (minLenRead < maxBuffer) {
                    maxBuffer = minLenRead;
                }
                // Each binder wait is at most 2000 ms and never longer than the overall timeout.
                // Timeout 500 gives 500 ms waits, while timeout 5000 gives several 2000 ms waits
                // with the deadline checked between them.
                if (timeoutUnit > timeout) {
                    timeoutUnit = timeout;
                }
                long startTime = System.currentTimeMillis();
                while (true) {
                    // The deadline is checked only before each read, so the last wait can run up
                    // to timeoutUnit past it.
                    if (isTimeout(startTime, timeout)) {
                        throw new SerialTimeoutException();
                    }
                    byte[] data = null;
                    try {
                        data = serialPortBinder.readData(timeoutUnit, maxBuffer);
                    } catch (Exception e) {
                        Logger.instance().e(TAG, Log.getStackTraceString(e));
                        if (e.getMessage() != null && e.getMessage().contains("Unopened")) {
                            throw new SerialNotOpenedException();
                        } else if (e.getMessage() != null && e.getMessage().contains("ttyReadBlock error")) {
                            throw new SerialDataReadException();
                        }
                    }
                    if (data != null) {
                        dataRead = data.length;
                        response.write(data, 0, dataRead);
                    } else {
                        dataRead = 0;
                    }
                    totalDataRead += dataRead;
                    // The terminator sees all bytes collected so far, not just the new chunk. A
                    // match returns at once, even below minLenRead.
                    if (terminator != null) {
                        byte[] tmpData = response.toByteArray();
                        if (terminator.terminate(tmpData)) {
                            tmpData = response.toByteArray();
                            return tmpData;
                        }
                    }

                    if (totalDataRead >= minLenRead) {
                        break;
                    }
                }
                return response.toByteArray();
            } else {
                throw new SerialInvalidParamsException();
            }
        } else {
            throw new SerialHardwareException();
        }
    }

    /**
     * Same as the three-argument read with no terminator, so it stops only on length or timeout.
     */
    @Override
    public byte[] read(int timeout, int minLenRead) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return read(timeout, minLenRead, null);
    }

    /**
     * A single binder read using the full timeout, with no length or terminator check; the
     * binder's result is returned as is.
     */
    @Override
    public byte[] read(int timeout) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        if (serialPortBinder != null) {
            if (timeout >= 0) {
                try {
                    return serialPortBinder.readData(timeout);
                } catch (Exception e) {
                    Logger.instance().e(TAG, Log.getStackTraceString(e));
                    if (e.getMessage() != null && e.getMessage().contains("Unopened")) {
                        throw new SerialNotOpenedException();
                    } else if (e.getMessage() != null && e.getMessage().contains("ttyReadBlock error")) {
                        throw new SerialDataReadException();
                    }
                }
                // Reached only when the binder threw with neither known message, so any other read
                // failure is reported as a timeout.
                throw new SerialTimeoutException();
            } else {
                throw new SerialInvalidParamsException();
            }
        } else {
            throw new SerialHardwareException();
        }
    }

}
