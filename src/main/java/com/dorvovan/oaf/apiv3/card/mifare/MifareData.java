/*
 * Read-only view of data, mac and iv byte arrays; the fields are protected, so only this package
 * or subclasses fill them.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class MifareData {
    protected byte[] data;
    protected byte[] mac;
    protected byte[] iv;

    public byte[] getData() {
        return this.data;
    }

    public byte[] getIv() {
        return this.iv;
    }

    public byte[] getMac() {
        return this.mac;
    }
}
