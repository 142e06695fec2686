package com.dorvovan.libpboc;

public class DynamicReaderLimitForExpressPay {
    public byte status;
    public byte[] amountLimit = new byte[2];
    public byte cvmLimit;
    public byte statusCheck;
    public byte flagA;
    public byte flagB;
    public byte[] limitTable = new byte[6];
    public byte statusExtra;
    public byte[] limitTable2 = new byte[6];
    public byte flagC;
    public byte[] limitTable3 = new byte[6];
}
