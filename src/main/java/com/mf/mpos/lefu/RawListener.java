/*
 * Receives raw bytes through onRaw, or an error through onError.
 */
package com.mf.mpos.lefu;

public abstract interface RawListener extends ErrorListener
{
    public abstract void onRaw(byte[] paramArrayOfByte);
}
