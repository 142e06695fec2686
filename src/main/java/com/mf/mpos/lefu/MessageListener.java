/*
 * Receives one string message, or an error code and text through onError.
 */
package com.mf.mpos.lefu;

public abstract interface MessageListener extends ErrorListener
{
    public abstract void onMessage(String paramString);
}
