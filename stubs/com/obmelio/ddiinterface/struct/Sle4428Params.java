/*
 * Stand-in for the native driver library's SLE4428 memory card access struct
 * (com.obmelio.ddiinterface.struct): bank, start address (page) and byte count (length).
 */
package com.obmelio.ddiinterface.struct;

public class Sle4428Params {
    private int page;
    private int length;
    private int bank;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getBank() {
        return bank;
    }

    public void setBank(int bank) {
        this.bank = bank;
    }
}
