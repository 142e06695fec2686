/*
 * Stand-in for the native driver library's SLE4442 memory card access struct
 * (com.obmelio.ddiinterface.struct): bank, start address (page) and byte count (offset).
 */
package com.obmelio.ddiinterface.struct;

public class Sle4442Params {
    private int page;
    private int offset;
    private int bank;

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

    public int getBank() {
        return bank;
    }

    public void setBank(int bank) {
        this.bank = bank;
    }
}
