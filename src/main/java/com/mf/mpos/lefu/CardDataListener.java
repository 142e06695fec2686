/*
 * Receives card data as a byte array, or an error through onError.
 */
package com.mf.mpos.lefu;

public abstract interface CardDataListener extends ErrorListener
{
    public abstract void onCardData(byte[] paramArrayOfByte);
}
