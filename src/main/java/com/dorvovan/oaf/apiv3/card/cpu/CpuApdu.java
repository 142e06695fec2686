/*
 * Mutable holder for one command APDU and its response. The caller fills it, and
 * CpuCardDriver.exchangeApdu updates it with the status words and response data.
 */
package com.dorvovan.oaf.apiv3.card.cpu;

/**
 * record of CPU instruction
 */
public class CpuApdu {
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    /**
     * Number of dataIn bytes to send; the driver sends them only when the low byte of this value
     * is nonzero.
     */
    private int lc;
    /**
     * -1 means no Le byte is appended; any other value is sent as its low byte, so 0 sends 0x00.
     */
    private int le = -1;
    /**
     * Default 256-byte buffer; setDataIn stores the given array reference, which must hold at
     * least lc bytes.
     */
    private byte[] dataIn = new byte[256];
    private byte sw1;
    private byte sw2;
    private byte[] rspData = new byte[256];
    /**
     * Response length without the two status bytes; for example, a bare 90 00 reply gives 0.
     */
    private int rspLength;

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public byte getP1() {
        return p1;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    public byte getP2() {
        return p2;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public int getLc() {
        return lc;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public int getLe() {
        return le;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public byte getIns() {
        return ins;
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public byte getCla() {
        return cla;
    }

    public void setSw1(byte sw1) {
        this.sw1 = sw1;
    }

    public byte getSw1() {
        return sw1;
    }

    public void setSw2(byte sw2) {
        this.sw2 = sw2;
    }

    public byte getSw2() {
        return sw2;
    }

    public void setRspLength(int rspLength) {
        this.rspLength = rspLength;
    }

    public int getRspLength() {
        return rspLength;
    }

    public void setDataIn(byte[] dataIn) {
        this.dataIn = dataIn;
    }

    public byte[] getDataIn() {
        return dataIn;
    }

    public void setRspData(byte[] rspData) {
        this.rspData = rspData;
    }

    public byte[] getRspData() {
        return rspData;
    }
}
