/*
 * Drives an RS232 port through a SerialDevice obtained from DeviceManager2, turning the driver's
 * integer results into the HAL's serial exceptions. initPort picks the port index from the device
 * model and stores the driver. initOpen builds a SerialConfig from the BaseSerial enums and opens
 * the port, and write, the read overloads and close then act on that same driver. Every read
 * overload ends in the terminator variant, which loops over timed driver reads and collects bytes
 * until it reaches the size, a terminator match, a zero-byte read or the overall deadline.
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
import com.dorvovan.oaf.apiv3.DeviceManager2;
import com.dorvovan.oaf.apiv3.device.serialport.SerialDevice;

import java.io.ByteArrayOutputStream;

/**
 * RS232 port driven through the SerialDevice driver set by initPort. Every other method throws
 * SerialHardwareException until initPort has run.
 */
public class RSSerial extends BaseSerial {

    /**
     * Used only by initPort, which passes it to DeviceManager2.getInstance to find the model and
     * the driver.
     */
    private final Context context;
    /**
     * Null until initPort runs; every other method checks it first and throws
     * SerialHardwareException while it is null.
     */
    private SerialDevice serialPortDriver;

    RSSerial(Context context){
        this.context = context;
    }

    /**
     * Adds a 20 ms margin to the deadline: with timeout 1000 it reports true only once more than
     * 1020 ms have passed since start. A negative timeout never expires.
     */
    private boolean isTimeout(long start, int timeout) {
        if (timeout < 0) return false;
        return (System.currentTimeMillis() - start) > (timeout + 20);
    }

    /**
     * Maps the Parity enum to the character SerialConfig.setParity takes; any value outside the
     * three cases keeps the 'n' default.
     */
    private char getParity(Parity parity) {
        char result = 'n';

        switch (parity){
            case EVEN:
                result = 'e';
                break;
            case ODD:
                result = 'o';
                break;
            case NO:
                result = 'n';
                break;
        }

        return result;
    }

    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {

        if (serialPortDriver != null){
            // Only -4005 and -4004 are turned into exceptions; any other nonzero result returns
            // normally.
            int ret = serialPortDriver.close();
            if (ret != 0){
                switch (ret){
                    case -4005:
                        throw new SerialCloseException();
                    case -4004:
                        throw new SerialNotOpenedException();
                }
            }
        } else {
            throw new SerialHardwareException();
        }
    }

    @Override
    public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException {
        if (serialPortDriver == null){
            throw new SerialHardwareException();
        }

        if (data == null){
            throw new SerialInvalidParamsException();
        }

        // The whole array goes out in one call, so success means the driver reports exactly
        // data.length; an empty array passes when the driver returns 0.
        int bytes = serialPortDriver.write(data, data.length);

        // Negative results are driver error codes
        if (bytes != data.length) {
            // A short count that is not one of these codes is treated as a write failure.
            switch (bytes){
                case -4004:
                    throw new SerialNotOpenedException();
                case -1:
                case -4002:
                    throw new SerialDataWriteException();
                case -2:
                    throw new SerialInvalidParamsException();
                default:
                    throw new SerialDataWriteException();
            }
        }
    }

    @Override
    public byte[] read(int timeout, int size) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return read(timeout, size, null);
    }

    @Override
    public byte[] read(int timeout, int size, Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {

        if (serialPortDriver == null) throw new SerialHardwareException();
        // Negative timeouts are refused here, so isTimeout's never-expire case cannot arise in
        // this method.
        if (timeout < 0) throw new SerialInvalidParamsException();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean finished = false;
        int totalReceived = 0;
        // Each driver call waits at most 2000 ms, or less when the overall timeout is smaller:
        // timeout 5000 gives 2000 per call and timeout 500 gives 500, so the overall deadline is
        // checked between calls.
        int timeout_ = 2000;
        int read = 0;

        byte[] rx_buffer = new byte[2048];
        if (timeout_ > timeout){
            timeout_ = timeout;
        }
        // The buffer shrinks to size when size is under 2048, so size 10 gives a 10-byte buffer
        // and no single call can return more.
        if (size < rx_buffer.length) {
            rx_buffer = new byte[size];
        }

        long start = System.currentTimeMillis();
        while (!finished && !isTimeout(start, timeout)){
            // Asks for the smaller of the buffer length and the bytes still owed: with size 100, a
            // first read of 60 leaves a request of 40.
            read = serialPortDriver.readTimeout(rx_buffer, Math.min(rx_buffer.length, size - totalReceived), timeout_);

            // Positive results are byte counts, negative ones driver error codes
            switch (read) {
                // -4006 before the deadline just loops for another call; after the deadline,
                // gathered bytes are returned and only an empty read throws.
                case -4006:
                    if (isTimeout(start, timeout)){
                        if (totalReceived != 0){
                            return baos.toByteArray();
                        }
                        throw new SerialTimeoutException();
                    }
                    break;
                case -1:
                    throw new SerialDataReadException();
                case -4004:
                    throw new SerialNotOpenedException();
                case -2:
                    throw new SerialInvalidParamsException();
                // A zero-byte result ends the loop with finished set, so the method returns
                // whatever has arrived, which may be an empty array.
                case 0:
                    finished = true;
                    break;
                default:
                    // Other negative codes add nothing and the loop retries until the deadline.
                    if (read <= 0) break;

                    baos.write(rx_buffer, 0, read);

                    totalReceived += read;
                    // The terminator sees all bytes gathered so far and is checked before the size
                    // limit. Each call asks only for the bytes still missing, so the result does
                    // not exceed size.
                    if (terminator != null && terminator.terminate(baos.toByteArray())) return baos.toByteArray();
                    if (totalReceived >= size) return baos.toByteArray();
                    break;
            }
        }

        // Leaving by the deadline returns partial data, like the -4006 path; only an empty read
        // times out.
        if (!finished) {
            if (totalReceived != 0) return baos.toByteArray();
            throw new SerialTimeoutException();
        }

        return baos.toByteArray();
    }

    @Override
    public byte[] read(int timeout) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return read(timeout, 1024, null);
    }

    @Override
    public void initPort(Port port) {
        int serialDeviceIndex = 0;

        // The index defaults to 0. If the string from DeviceManager2.getInstance(context).getDeviceInfo().getModel() matches the first
        // name, port.number 0 to 2 is kept and anything else becomes 1, so 3 gives 1. The second
        // name always uses 101.
        if (DeviceManager2.getInstance(context).getDeviceInfo().getModel().equalsIgnoreCase("UN20")){
            // UN20 device
            serialDeviceIndex = port.number;
            if (serialDeviceIndex < 0 || serialDeviceIndex > 2){
                serialDeviceIndex = 1;
            }
        } else if (DeviceManager2.getInstance(context).getDeviceInfo().getModel().equalsIgnoreCase("N86")){
            serialDeviceIndex = 101;
        }

        // Replaces the driver that every other method uses; initOpen has to follow to configure
        // and open it.
        serialPortDriver = DeviceManager2.getInstance(context).getSerialPort(serialDeviceIndex);
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        if (serialPortDriver == null){
            throw new SerialHardwareException();
        }

        int ret;
        com.dorvovan.oaf.apiv3.device.serialport.SerialConfig serialConfig = new com.dorvovan.oaf.apiv3.device.serialport.SerialConfig();
        serialConfig.setBaudRate(baudRate.getValue());
        serialConfig.setDataBits(dataBits.getValue());
        serialConfig.setParity(getParity(parity));
        serialConfig.setStopBits(stopBits.getValue());

        ret = serialPortDriver.open(serialConfig);
        switch (ret){
            case -1:
            case -4001:
                throw new SerialOpenException();
            case -2:
            case -4007:
                throw new SerialInvalidParamsException();
        }
    }
}
