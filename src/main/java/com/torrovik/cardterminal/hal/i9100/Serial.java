/*
 * Adapts the vendor serial port driver singleton to the BaseSerial interface on a fixed device
 * path. initPort must run first to fetch the driver; until then open, write and every read throw
 * SerialHardwareException, and close throws SerialNotOpenedException. initOpen opens the port with
 * the enum values of baud rate, parity and data bits. read repeatedly pulls chunks into a growing
 * buffer until a terminator accepts the accumulated bytes, the byte limit is reached or the
 * overall timeout passes.
 */
package com.torrovik.cardterminal.hal.i9100;

import android.util.Log;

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
import com.selderix.smartpos.device.core.SerialPortDriverImpl;

import java.io.ByteArrayOutputStream;

public class Serial extends BaseSerial {
    private static final String TAG = Serial.class.getName();
    private SerialPortDriverImpl mSerialPortDriverImpl;
    /**
     * Device path passed to the driver on every open, whatever Port was given to initPort.
     */
    private String PORT_PATH = "/dev/ttyGS0";

    /**
     * A negative timeout never expires; otherwise a 20 ms margin is added, e.g. timeout 1000
     * expires only once more than 1020 ms have passed.
     */
    private boolean isTimeout(long start, int timeout) {
        if (timeout < 0) {
            return false;
        }
        return (System.currentTimeMillis() - start) > timeout + 20;
    }

    private byte getParityValue(Parity parity) {
        byte value = 0;
        switch (parity) {
            case EVEN:
                value = 1;
                break;
            case ODD:
                value = 2;
                break;
        }
        return value;
    }

    @Override
    public void initPort(Port port) {

        // Only fetches the driver instance; the port is not opened until initOpen.
        mSerialPortDriverImpl = SerialPortDriverImpl.getInstance();
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        if (null != mSerialPortDriverImpl) {
            // Everything inside this try, including the invalid-params throw below, is caught and
            // rethrown as SerialOpenException, so callers see that type for any failed open.
            try {
                boolean open = mSerialPortDriverImpl.open(PORT_PATH, baudRate.getValue(), parity.getValue(), dataBits.getValue());
                if (!open) {
                    Logger.instance().e(TAG, String.format("port=%s baud rate=%d parity=%d data bits=%d", PORT_PATH, baudRate.getValue(), parity.getValue(), dataBits.getValue()));
                    throw new SerialInvalidParamsException();
                }
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new SerialOpenException();
            }
        } else {
            throw new SerialHardwareException();
        }
    }

    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {
        if (null != mSerialPortDriverImpl) {
            try {
                mSerialPortDriverImpl.close();
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new SerialCloseException();
            }
        } else {
            throw new SerialNotOpenedException();
        }
    }

    @Override
    public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException {
        if (null != mSerialPortDriverImpl) {
            if (null == data) {
                throw new SerialInvalidParamsException();
            }
            int write;
            try {
                // The driver gets a 20-second write timeout; any non-negative return counts as
                // success and only a negative one raises SerialDataWriteException.
                write = mSerialPortDriverImpl.write(data, 20 * 1000);
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new SerialDataWriteException();
            }
            if (write >= 0) {
                //ok
            } else {
                throw new SerialDataWriteException();
            }
        } else {
            throw new SerialHardwareException();
        }
    }

    @Override
    public byte[] read(int timeout, int maxBytes, Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        if (null != mSerialPortDriverImpl) {
            if (timeout < 0) {
                throw new SerialInvalidParamsException();
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int totRead = 0;
            // Each chunk is at most 2048 bytes and at most maxBytes, e.g. maxBytes 100 reads in
            // 100-byte chunks; maxBytes 0 gives an empty buffer and returns an empty array after
            // the first pass.
            int bufSize = 1024 * 2;
            if (maxBytes < bufSize) {
                bufSize = maxBytes;
            }
            // Each driver read waits at most 2000 ms or the whole timeout if shorter, so the loop
            // re-checks the overall deadline at least every two seconds.
            int timeoutTmp = 1000 * 2;
            if (timeoutTmp > timeout) {
                timeoutTmp = timeout;
            }
            long fin = System.currentTimeMillis();
            byte[] buffer;
            // With timeout 0 the loop still runs at least once, since expiry needs more than 20 ms
            // to pass.
            while (!isTimeout(fin, timeout)) {
                buffer = new byte[bufSize];
                int read = 0;
                try {
                    // A negative count from the driver and any driver exception both surface as
                    // SerialDataReadException.
                    read = mSerialPortDriverImpl.read(buffer, timeoutTmp);
                    if (read < 0) {
                        throw new SerialDataReadException();
                    }
                } catch (Exception e) {
                    Logger.instance().e(TAG, Log.getStackTraceString(e));
                    throw new SerialDataReadException();
                }
                // Chunks accumulate across passes, so the result can exceed maxBytes: with
                // maxBytes 3000 two full 2048-byte chunks return 4096 bytes.
                stream.write(buffer, 0, read);
                totRead += read;
                if (terminator != null) {
                    // The terminator sees all bytes read so far, not just the latest chunk, and is
                    // checked before the byte limit.
                    if (terminator.terminate(stream.toByteArray())) {
                        return stream.toByteArray();
                    }
                }
                if (totRead >= maxBytes) {
                    return stream.toByteArray();
                }
            }
            // Bytes already collected are discarded when the deadline passes without a terminator
            // match or reaching maxBytes.
            throw new SerialTimeoutException();
        } else {
            throw new SerialHardwareException();
        }
    }

    @Override
    public byte[] read(int timeout, int maxBytes) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return read(timeout, maxBytes, null);
    }

    @Override
    public byte[] read(int timeout) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        if (null != mSerialPortDriverImpl) {
            if (timeout < 0) {
                throw new SerialInvalidParamsException();
            } else {
                // Without a limit the read stops after 1024 bytes or more, and no terminator is
                // used.
                return read(timeout, 1024, null);
            }
        } else {
            throw new SerialHardwareException();
        }
    }
}
