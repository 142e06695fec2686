/*
 * Public transaction result fields, delivered through TransactionListener.onTransResult; all start
 * null.
 */
package com.mf.mpos.lefu;

public class TransResult
{
    public String pan;
    public String track2;
    public String track3;
    public String serialNo;
    public byte[] pinBlock;
    public byte[] mac;
}
