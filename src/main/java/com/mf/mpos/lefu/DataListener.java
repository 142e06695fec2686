/*
 * Receives a ByteHolder whose payload carries the data, or an error through onError.
 */
package com.mf.mpos.lefu;

public abstract interface DataListener extends ErrorListener
{
    public abstract void onData(ByteHolder paramByteHolder);
}
