/*
 * Mutable holder describing one MemoryCardDriver.writeMemory call: target chip type, bytes to
 * write, an offset and a length.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.MemoryChipType;

public class MemoryWriteRequest {
    private MemoryChipType reader;
    /**
     * Both the constructor and setData keep the caller's array by reference without copying it.
     */
    private byte[] data;
    private int offset;
    private int length;

    public MemoryWriteRequest(MemoryChipType reader, byte[] data, int offset, int length) {
        this.reader = reader;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Leaves reader and data null and offset and length at 0.
     */
    public MemoryWriteRequest() {}

    public MemoryChipType getReader() {
        return this.reader;
    }

    public void setReader(MemoryChipType reader) {
        this.reader = reader;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
