/*
 * Wraps a single payload byte array alongside the inherited result code.
 */
package com.mf.mpos.pub.result;

public class PayloadResult extends  BaseResult{
    public byte[] payload;
}
