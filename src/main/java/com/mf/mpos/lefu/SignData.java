/*
 * Public fields pairing a byte array with track and card strings; all start null.
 */
package com.mf.mpos.lefu;

public class SignData
{
    public byte[] data;
    public String track2;
    public String track3;
    public String cardNo;
    public String expiry;
    public String holder;
}
