/*
 * Stand-in for the native driver library's inner-key crypt parameter struct
 * (com.obmelio.ddiinterface.struct): key type (page), key index (offset), key half (length),
 * input (read buffer) and its length (result), output (write buffer).
 */
package com.obmelio.ddiinterface.struct;

public class DdiCryptParam {
    private byte[] readBuffer;
    private byte[] writeBuffer;
    private int result;
    private int length;
    private int page;
    private int offset;

    public byte[] getReadBuffer() {
        return readBuffer;
    }

    public void setReadBuffer(byte[] readBuffer) {
        this.readBuffer = readBuffer;
    }

    public byte[] getWriteBuffer() {
        return writeBuffer;
    }

    public void setWriteBuffer(byte[] writeBuffer) {
        this.writeBuffer = writeBuffer;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
