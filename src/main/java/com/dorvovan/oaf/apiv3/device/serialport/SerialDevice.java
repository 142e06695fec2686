package com.dorvovan.oaf.apiv3.device.serialport;

/**
 * Serial Port Abstract
 *
 */
public interface SerialDevice {

    /**
     * Open com
     * @param serialConfig Serial port parameter setting
     * @return Open result
     */
    int open(SerialConfig serialConfig);

    /**
     * Write data
     *
     * @param data  Data buffer
     * @param len  Length of data to be write
     * @return Data length successfully written
     */
    int write(byte[] data, int len);

    /**
     * Read data
     *
     * @param buff Data buffer
     * @param len  Data length that read exactly
     * @param msec Time out
     * @return  Data length had already successfully read
     */
    int readTimeout(byte[] buff, int len, long msec);

    /**
     * Read data
     *
     * @param buff Read buffer
     * @param len  Data length that read expectation
     * @return  Data length had already successfully read
     */
    int read(byte[] buff, int len);

    /**
     * There are how many byte available in the read buff. it read shall return data length
     *
     * @return Data length available
     */
    int available();

    /**
     * Reset
     */
    void reset();
    /**
     * Close com
     *
     * @return Close result
     */
    int close();
}
