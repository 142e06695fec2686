/*
 * Callback for an abort; errors come through the inherited onError.
 */
package com.mf.mpos.lefu;

public abstract interface AbortListener extends ErrorListener
{
    public abstract void onAbort();
}
