/*
 * Mutable wrapper for one byte array, stored by reference without copying; DataListener.onData
 * hands it to receivers.
 */
package com.mf.mpos.lefu;

public class ByteHolder
{
    byte[] payload = null;

    public byte[] getSavedPayload() {
        return null;
    }

    public void setPayload(byte[] payload)
    {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return this.payload;
    }
}
