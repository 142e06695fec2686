/*
 * Stand-in for the native driver library's APDU buffer struct (com.obmelio.ddiinterface.struct):
 * a command or response APDU and its length.
 */
package com.obmelio.ddiinterface.struct;

public class ApduStruct {
    private int length;
    private byte[] data;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
