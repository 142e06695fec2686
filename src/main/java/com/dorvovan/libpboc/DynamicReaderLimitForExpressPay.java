/*
 * Mutable holder of byte flags and zero-filled fixed-size arrays, passed in arrays to
 * EmvCore.setExpresspayDrl.
 */
package com.dorvovan.libpboc;

public class DynamicReaderLimitForExpressPay {
    public byte flagStatus;
    public byte[] aid = new byte[2];
    public byte zeroAmount;
    public byte statusCheck;
    public byte amountCheck;
    public byte limitALen;
    public byte[] limitA = new byte[6];
    public byte limitBLen;
    public byte[] limitB = new byte[6];
    public byte limitCLen;
    public byte[] limitC = new byte[6];
}
