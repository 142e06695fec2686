/*
 * Receives one string through onStatus2, or an error through onError.
 */
package com.mf.mpos.lefu;

public abstract interface StatusListener extends ErrorListener
{
    public abstract void onStatus2(String paramString);
}
