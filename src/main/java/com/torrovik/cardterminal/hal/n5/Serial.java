/*
 * Forwards the serial interface to a USB or an RS232 implementation, chosen from the port type
 * given to initPort. initPort must run first: until then close, write and initOpen do nothing and
 * every read returns null. After that, calls pass to the chosen object with their arguments
 * unchanged. The exceptions are write, which cuts data into blocks, and read(timeout), which asks
 * for up to 1024 bytes.
 */
package com.torrovik.cardterminal.hal.n5;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import java.util.Arrays;

public class Serial extends BaseSerial {
    private final Context context;
    /**
     * Null until initPort runs; set to a UsbAsSerial or an RSSerial, and replaced by a new object
     * on each later initPort call.
     */
    private BaseSerial serial;

    Serial(Context context){
        this.context = context;
    }

    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {
        if (serial != null){
            serial.close();
        }
    }

    @Override
    public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException, SerialOpenException {
        if (serial != null){
            // Send the data in blocks of at most 1024 bytes
            int size = 1024;
            int i = 0;
            // 2500 bytes go out as blocks of 1024, 1024 and 452, with the last copy's end clamped
            // to data.length. An exception from one block stops the loop, and the earlier blocks
            // have already been sent.
            while (i < data.length){
                byte[] block = Arrays.copyOfRange(data, i, Math.min(data.length, i+size));
                serial.write(block);
                i += size;
            }
        }
    }

    @Override
    public byte[] read(int timeout, int size) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        if (serial != null){
            return serial.read(timeout, size, null);
        }

        return null;
    }

    @Override
    public byte[] read(int timeout, int size, Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        if (serial != null){
            return serial.read(timeout, size, terminator);
        }
        return null;
    }

    @Override
    public byte[] read(int timeout) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        if (serial != null){
            // Passes 1024 as the size, so the inner read stops at that many bytes or earlier.
            return serial.read(timeout, 1024, null);
        }

        return null;
    }

    @Override
    public void initPort(Port port) {

        switch (port.type){
            case USB:
                serial = new UsbAsSerial(context);
                break;
            case RS232:
                serial = new RSSerial(context);
                break;
        }

        // Forwards the port; RSSerial uses it to pick its driver index, while UsbAsSerial's
        // initPort ignores it.
        serial.initPort(port);
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        if (serial != null){
            serial.initOpen(baudRate, dataBits, parity, stopBits);
        }
    }
}
