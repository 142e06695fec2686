/*
 * Receives response bytes, or an error code and message through onError.
 */
package com.mf.mpos.lefu;

public abstract interface ResponseDataListener extends ErrorListener
{
    public abstract void onResponseBytes(byte[] paramArrayOfByte);
}
