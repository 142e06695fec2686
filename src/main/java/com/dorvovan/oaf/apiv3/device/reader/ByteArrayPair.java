/*
 * Plain holder of two byte arrays; subclasses or package code fill the protected fields, and the
 * getters return them.
 */
package com.dorvovan.oaf.apiv3.device.reader;

public class ByteArrayPair {
    protected byte[] firstPart;
    protected byte[] secondPart;

    public byte[] getFirstPart() {
        return firstPart;
    }

    public byte[] getSecondPart() {
        return secondPart;
    }
}
