/*
 * Read-only byte pair returned by MifareCardOperations.getStatusBytes and filled within the
 * package.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class MifareValuePair {
    protected byte first;

    protected byte second;

    public byte getFirst() {
        return first;
    }

    public byte getSecond() {
        return second;
    }
}
