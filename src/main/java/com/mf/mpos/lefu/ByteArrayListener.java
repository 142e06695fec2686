/*
 * Receives a byte array result, or an error code and message through onError.
 */
package com.mf.mpos.lefu;

public abstract interface ByteArrayListener extends ErrorListener
{
    public abstract void onBytes(byte[] paramArrayOfByte);
}
