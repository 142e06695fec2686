package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * Block holder used by M1CardHandler, which stores data after a successful readBlock and value
 * after a successful readValue.
 */
public class MifareBlock {
    /**
     * operation, blockNo and address have setters only; M1CardHandler, in the same package, reads
     * these fields directly.
     */
    protected ValueOperation operation;
    private byte[] data;
    private int value;
    protected int blockNo;
    protected int address;

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public void setOperation(ValueOperation operation) {
        this.operation = operation;
    }

    public void setAddress(int address) {
        this.address = address;
    }
}
