/*
 * Stand-in for the native driver library's COM port settings struct
 * (com.obmelio.ddiinterface.struct.ComParam): baud rate, parity (0 none, 1 odd, 2 even), data bits
 * and stop bits, as the callers set them before opening a port.
 */
package com.obmelio.ddiinterface.struct;

public class ComParam {
    private int baudRate;
    private int parity;
    private int dataBits;
    private int stopBits;

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getParity() {
        return parity;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }
}
