/*
 * Write callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface WriteListener extends ErrorListener
{
    public abstract void onWrite();
}
