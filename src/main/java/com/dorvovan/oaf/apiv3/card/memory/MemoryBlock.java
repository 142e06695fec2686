/*
 * Plain mutable holder for a chip type, a start offset and a length, passed to
 * MemoryCardDriver.eraseBlock.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.MemoryChipType;

public class MemoryBlock {
    private MemoryChipType reader;
    private int offset;
    private int length;

    /**
     * Leaves reader null and offset and length at 0 until set.
     */
    public MemoryBlock() {}

    /**
     * Values are stored unchecked, so a negative offset or length is kept as given.
     */
    public MemoryBlock(MemoryChipType reader, int offset, int length) {
        this.reader = reader;
        this.offset = offset;
        this.length = length;
    }

    public MemoryChipType getReader() {
        return this.reader;
    }

    public void setReader(MemoryChipType reader) {
        this.reader = reader;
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
