package com.mf.mpos.pub.result;

/**
 * A MAC from the reader, with the DUKPT KSN and the random number when the reply carries them.
 */
public class MacResult extends BaseResult {
    public byte[] mac;
    public byte[] ksn;
    public byte[] random;
}
