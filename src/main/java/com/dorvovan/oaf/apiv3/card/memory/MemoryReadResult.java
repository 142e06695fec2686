/*
 * Mutable holder pairing a chip type with a byte array, an offset and a length, passed to
 * MemoryCardDriver.readMemory.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.MemoryChipType;

public class MemoryReadResult {
    private MemoryChipType reader;
    /**
     * Both the constructor and setData keep the array by reference, so changes made by whoever
     * else holds it are seen here.
     */
    private byte[] data;
    private int offset;
    private int length;

    /**
     * All fields start as null or 0.
     */
    public MemoryReadResult() {}

    public MemoryReadResult(MemoryChipType reader, byte[] data, int offset, int length) {
        this.reader = reader;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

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
