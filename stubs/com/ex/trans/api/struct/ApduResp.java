// Stand-in for the external PIN pad SDK's APDU response structure.
package com.ex.trans.api.struct;

public class ApduResp {
    private int readCardDataOk;
    private int lenOut;
    private final byte[] dataOut = new byte[512];
    private byte sWA;
    private byte sWB;

    public int getReadCardDataOk() {
        return readCardDataOk;
    }

    public void setReadCardDataOk(int readCardDataOk) {
        this.readCardDataOk = readCardDataOk;
    }

    public int getLenOut() {
        return lenOut;
    }

    public void setLenOut(int lenOut) {
        this.lenOut = lenOut;
    }

    public byte[] getDataOut() {
        return dataOut;
    }

    public byte getsWA() {
        return sWA;
    }

    public void setsWA(byte sWA) {
        this.sWA = sWA;
    }

    public byte getsWB() {
        return sWB;
    }

    public void setsWB(byte sWB) {
        this.sWB = sWB;
    }
}
