package com.torrovik.cardterminal.hal;

import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

/**
 * Abstract base class for serial communication over RS232 or USB ports.
 * <p>
 * This class defines the core contract and configuration enums for communicating with
 * external devices via serial protocols. Subclasses must implement the actual
 * port initialization, opening, closing, reading, and writing behavior.
 * </p>
 *
 * Use this class to configure and interact with serial devices.
 */
public abstract class BaseSerial {

    /**
     * Set only by open(). It is null until open has been called and is replaced on each later
     * open.
     */
    private Port port;

    /**
     * Predefined serial port baud rates.
     */
    public enum BaudRate {
        /**
         * 110 bits per second
         */
        BAUD_RATE_110(110),
        /**
         * 300 bits per second
         */
        BAUD_RATE_300(300),
        /**
         * 600 bits per second
         */
        BAUD_RATE_600(600),
        /**
         * 1200 bits per second
         */
        BAUD_RATE_1200(1200),
        /**
         * 2400 bits per second
         */
        BAUD_RATE_2400(2400),
        /**
         * 4800 bits per second
         */
        BAUD_RATE_4800(4800),
        /**
         * 9600 bits per second
         */
        BAUD_RATE_9600(9600),
        /**
         * 14400 bits per second
         */
        BAUD_RATE_14400(14400),
        /**
         * 56000 bits per second
         */
        BAUD_RATE_56000(56000),
        /**
         * 19200 bits per second
         */
        BAUD_RATE_19200(19200),
        /**
         * 38400 bits per second
         */
        BAUD_RATE_38400(38400),
        /**
         * 57600 bits per second
         */
        BAUD_RATE_57600(57600),
        /**
         * 115200 bits per second
         */
        BAUD_RATE_115200(115200),
        /**
         * 230400 bits per second
         */
        BAUD_RATE_230400(230400);

        /**
         * The numeric rate handed to implementations. The constants are not declared in rate order
         * (56000 precedes 19200), so compare values, never ordinal().
         */
        private final int value;

        BaudRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans every constant and returns null when none matches, e.g. 19201 or 0. Callers must
         * null-check before passing the result to open.
         */
        public static BaudRate fromIntValue(int value) {
            for (BaudRate type : BaudRate.values())
                if (type.getValue() == value)
                    return type;
            return null;
        }
    }

    /**
     * Supported data bit lengths for serial communication.
     */
    public enum DataBits {
        /**
         * 5 data bits
         */
        DATA_BITS_5(5),
        /**
         * 6 data bits
         */
        DATA_BITS_6(6),
        /**
         * 7 data bits
         */
        DATA_BITS_7(7),
        /**
         * 8 data bits
         */
        DATA_BITS_8(8);

        private final int value;

        DataBits(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for any size outside 5 to 8.
         */
        public static DataBits fromIntValue(int value) {
            for (DataBits type : DataBits.values())
                if (type.getValue() == value)
                    return type;
            return null;
        }
    }

    /**
     * Supported serial port parity modes.
     */
    public enum Parity {
        /**
         * No parity
         */
        NO(0),
        /**
         * Even parity
         */
        EVEN(1),
        /**
         * Odd parity
         */
        ODD(2);

        /**
         * A protocol code, not a bit count: NO is 0, EVEN 1, ODD 2.
         */
        private final int value;

        Parity(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Parity fromIntValue(int value) {
            for (Parity type : Parity.values())
                if (type.getValue() == value)
                    return type;
            return null;
        }
    }

    /**
     * Stop bit configurations available for serial communication.
     */
    public enum StopBits {
        /**
         * One stop bit
         */
        STOP_BITS_1(1),
        /**
         * Two stop bits
         */
        STOP_BITS_2(2),
        /**
         * One and a half stop bits
         */
        STOP_BITS_1_5(3);

        private final int value;

        StopBits(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * STOP_BITS_1_5 is encoded as 3, so getValue is a code and not the number of stop bits.
         * fromIntValue(3) yields STOP_BITS_1_5, and an input such as 15 yields null.
         */
        public static StopBits fromIntValue(int value) {
            for (StopBits type : StopBits.values())
                if (type.getValue() == value)
                    return type;
            return null;
        }
    }

    /**
     * Port types supported by the serial abstraction.
     */
    public enum PortType {
        /**
         * USB port type
         */
        USB,

        /**
         * RS232 (serial) port type
         */
        RS232
    }

    /**
     * Represents a physical or logical serial port.
     */
    public static class Port {
        /**
         * These fields are public and mutable. open keeps this same object, so changing them
         * afterwards changes what getPort returns.
         */
        public PortType type;
        public String path;
        public int number;

        public Port(PortType type, String path, int number) {
            this.type = type;
            this.path = path;
            this.number = number;
        }
    }

    /**
     * Enum of serial communication-related errors.
     */
    public enum SerialErrors implements ErrorCode {
        /** Serial device not available. */
        SERIAL_NOT_AVAILABLE(1),
        /** Error during serial port opening. */
        SERIAL_CANNOT_OPEN(2),
        /** Invalid parameters passed to init or communicate. */
        SERIAL_INVALID_PARAMS(3),
        /** Serial port not opened. */
        SERIAL_NOT_OPENED(4),
        /** General error on read/write. */
        SERIAL_READ_WRITE_ERROR(5),
        /** Timeout on read/write. */
        SERIAL_TIMEOUT(6);

        private final int code;

        SerialErrors(int code) {
            this.code = code;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_SERIAL;
        }

        @Override
        public int getValue() {
            return code;
        }

        @Override
        public String code() {
            // Builds one decimal code as module value times 1000 plus the error value. For
            // example, module value 7 with SERIAL_TIMEOUT (6) gives "7006". Error values must stay
            // below 1000 or they collide with the next module's range.
            return String.valueOf(this.getModuleCode().getValue() * 1000 + this.getValue());
        }
    }

    /**
     * A terminator function for reading serial data.
     */
    public interface Terminator {
        /**
         * Should return true when reading should stop.
         */
        boolean terminate(byte[] newData);
    }

    /**
     * Opens a serial connection using the given configuration.
     *
     * @param baudRate the baud rate
     * @param dataBits the number of data bits
     * @param parity the parity mode
     * @param stopBits the number of stop bits
     * @param portType the port to open
     * @throws SerialOpenException if the port cannot be opened
     * @throws SerialInvalidParamsException if the provided parameters are invalid
     * @throws SerialHardwareException for internal hardware errors
     */
    public final void open(BaseSerial.BaudRate baudRate, BaseSerial.DataBits dataBits, BaseSerial.Parity parity, BaseSerial.StopBits stopBits, BaseSerial.Port portType) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        // Stored before the init calls so subclasses can read it through getPort inside initPort
        // and initOpen. It stays set even if either init call throws.
        this.port = portType;
        // initOpen takes no port argument, so the port must be initialised first. open is final,
        // so subclasses cannot change this order.
        this.initPort(portType);
        this.initOpen(baudRate, dataBits, parity, stopBits);
    }

    /**
     * Closes the serial connection.
     *
     * @throws SerialNotOpenedException if the port was never opened
     * @throws SerialCloseException if an error occurs during close
     * @throws SerialHardwareException for internal hardware issues
     */
    public abstract void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException;

    /**
     * Writes a byte array to the serial port.
     *
     * @param bytes the data to write
     * @throws SerialNotOpenedException if the port is not opened
     * @throws SerialInvalidParamsException if parameters are invalid
     * @throws SerialDataWriteException if writing fails
     * @throws SerialHardwareException for internal hardware errors
     * @throws SerialOpenException if the port could not be opened for writing
     */
    public abstract void write(byte[] bytes) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException, SerialOpenException;

    /**
     * Reads data, with custom terminator and timeout.
     *
     * @param timeout time to wait for data
     * @param length maximum number of bytes to read
     * @param terminator terminator interface to determine stop condition
     * @return the read data
     * @throws SerialNotOpenedException if the port is not opened
     * @throws SerialInvalidParamsException if parameters are invalid
     * @throws SerialDataReadException if reading fails
     * @throws SerialTimeoutException if timeout is reached
     * @throws SerialHardwareException for internal hardware errors
     * @throws SerialOpenException if port cannot be opened for reading
     */
    public abstract byte[] read(int timeout, int length, BaseSerial.Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException;

    /**
     * Reads up to a given number of bytes within a timeout window.
     *
     * @param timeout time to wait
     * @param numOfBytes number of bytes to read
     * @return the read data
     */
    public abstract byte[] read(int timeout, int numOfBytes) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException;

    /**
     * Reads the specified number of bytes.
     *
     * @param numbOfBytes number of bytes to read
     * @return the read data
     */
    public abstract byte[] read(int numbOfBytes) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException;

    /**
     * Initializes the given port.
     *
     * @param type the port
     */
    public abstract void initPort(BaseSerial.Port type);

    /**
     * Initializes the serial connection with given parameters.
     *
     * @param baudRate baud rate
     * @param dataBits number of data bits
     * @param parity parity mode
     * @param stopBits stop bit configuration
     * @throws SerialOpenException if opening the port fails
     * @throws SerialInvalidParamsException if given parameters are not valid
     * @throws SerialHardwareException for hardware-related issues
     */
    public abstract void initOpen(BaseSerial.BaudRate baudRate, BaseSerial.DataBits dataBits, BaseSerial.Parity parity, BaseSerial.StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException;

    /**
     * Returns null before the first open.
     */
    protected Port getPort() {
        return this.port;
    }

}
