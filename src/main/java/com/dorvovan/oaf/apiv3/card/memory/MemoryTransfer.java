/*
 * Mutable holder for one MemoryCardDriver.transferData call: a chip type, a bank and page, plus a
 * byte array and a separate length.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.MemoryChipType;

public class MemoryTransfer {
    private MemoryChipType reader;
    private int bank;
    private int page;
    /**
     * Stored by reference, not copied; length is its own field and is never compared with
     * data.length here.
     */
    private byte[] data;
    private int length;

    /**
     * Reader and data start null and the numbers start at 0.
     */
    public MemoryTransfer() {}

    public MemoryTransfer(MemoryChipType reader, int bank, int page, byte[] data, int length) {
        this.reader = reader;
        this.bank = bank;
        this.page = page;
        this.data = data;
        this.length = length;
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

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
