/*
 * Plain mutable holder naming a chip type plus bank, page and offset, passed to
 * MemoryCardDriver.readAddress.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.MemoryChipType;

public class MemoryAddress {
    private MemoryChipType reader;
    private int bank;
    private int page;
    private int offset;

    /**
     * Leaves reader null and bank, page and offset at 0 until the setters are called.
     */
    public MemoryAddress() {}

    /**
     * Stores the values as given, with no range check on bank, page or offset.
     */
    public MemoryAddress(MemoryChipType reader, int bank, int page, int offset) {
        this.reader = reader;
        this.bank = bank;
        this.page = page;
        this.offset = offset;
    }

    public MemoryChipType getReader() {
        return this.reader;
    }

    public void setReader(MemoryChipType reader) {
        this.reader = reader;
    }

    public int getBank() {
        return this.bank;
    }

    public void setBank(int bank) {
        this.bank = bank;
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
