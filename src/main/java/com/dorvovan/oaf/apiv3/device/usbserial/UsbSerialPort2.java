package com.dorvovan.oaf.apiv3.device.usbserial;

/**
 * Stop bit values are codes, not counts: 1.5 stop bits is coded as 3 because 2 already means two
 * stop bits.
 */
public interface UsbSerialPort2 {

    /** No parity bits. */
    static final int PARITY_NONE = 0;
    /** Odd parity bits. */
    static final int PARITY_ODD = 1;

    /** Even parity bits. */
    static final int PARITY_EVEN = 2;

    /** Mark parity bits. */
    static final int PARITY_MARK = 3;

    /** Space parity bits. */
    static final int PARITY_SPACE = 4;

    /** 5 data bits. */
    static final int DATA_BITS_5 = 5;

    /** 6 data bits. */
    static final int DATA_BITS_6 = 6;

    /** 7 data bits. */
    static final int DATA_BITS_7 = 7;

    /** 8 data bits. */
    static final int DATA_BITS_8 = 8;

    /** 1 stop bit. */
    static final int STOP_BITS_1 = 1;

    /** 1.5 stop bits. */
    static final int STOP_BITS_1_5 = 3;

    /** 2 stop bits. */
    static final int STOP_BITS_2 = 2;
    /**
     * With a non-null listener, incoming data goes to the listener instead of the read buffer.
     */
    int open(UsbSerialConfig config, SerialDataListener listener);

    int close();

    int write(byte[] data, int timeout);

    int read(byte[] data, int length);

    void reset();
}
