/*
 * Mutable holder of a chip type with base, size and count values, passed to
 * MemoryCardDriver.validateRegion.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.MemoryChipType;

public class MemoryRegion {
    private MemoryChipType reader;
    private int base;
    private int size;
    private int count;

    /**
     * Reader starts null and the three numbers start at 0.
     */
    public MemoryRegion() {}

    /**
     * Stores base, size and count unchecked; nothing here relates them to one another or limits
     * their range.
     */
    public MemoryRegion(MemoryChipType reader, int base, int size, int count) {
        this.reader = reader;
        this.base = base;
        this.size = size;
        this.count = count;
    }

    public MemoryChipType getReader() {
        return this.reader;
    }

    public void setReader(MemoryChipType reader) {
        this.reader = reader;
    }

    public int getBase() {
        return this.base;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
