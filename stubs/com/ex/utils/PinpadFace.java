// Stand-in for the external PIN pad SDK's screen element: a text at a row and column.
package com.ex.utils;

public class PinpadFace {
    private byte[] scrBuf;
    private byte row;
    private byte col;
    private byte atr;

    public byte[] getScrBuf() {
        return scrBuf;
    }

    public void setScrBuf(byte[] scrBuf) {
        this.scrBuf = scrBuf;
    }

    public byte getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = (byte) row;
    }

    public byte getCol() {
        return col;
    }

    public void setCol(byte col) {
        this.col = col;
    }

    public byte getAtr() {
        return atr;
    }

    public void setAtr(byte atr) {
        this.atr = atr;
    }
}
