/*
 * Receives one string through onPin, or an error through onError.
 */
package com.mf.mpos.lefu;

public abstract interface PinListener extends ErrorListener
{
    public abstract void onPin(String paramString);
}
