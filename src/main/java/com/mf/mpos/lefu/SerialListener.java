/*
 * Receives one string through onSerial, or an error through onError.
 */
package com.mf.mpos.lefu;

public abstract interface SerialListener extends ErrorListener
{
    public abstract void onSerial(String paramString);
}
