package com.dorvovan.oaf.apiv3.device.serialport;

/**
 * Serial port config
 *
 */
public class SerialConfig {

    /**
     * Baud rate
     */
    private int baudRate;

    /**
     * Data bits
     */
    private int dataBits;

    /**
     * Parity head
     */
    private char parity;

    /**
     * Stop bits
     */
    private int stopBits;

    /**
     * get baud rate
     */
    public int getBaudRate() {
        // Values are stored as given, with no range check, so zero or negative values are kept.
        return baudRate;
    }

    /**
     * Set baud rate
     *
     * @param baudRate Baud rate
     */
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    /**
     * get data bits
     */
    public int getDataBits() {
        return dataBits;
    }

    /**
     * Set data bits
     *
     * @param dataBits Data bits
     */
    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    /**
     * Get parity head
     */
    public char getParity() {
        return parity;
    }

    /**
     * Set parity head
     *
     * @param parity Parity head
     */
    public void setParity(char parity) {
        // The parity is kept as a char, unlike the int PARITY_* codes used by the USB serial
        // classes.
        this.parity = parity;
    }

    /**
     * Get stop bits
     */
    public int getStopBits() {
        return stopBits;
    }

    /**
     * Set stop bits
     *
     * @param stopBits Stop bits
     */
    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }
}
