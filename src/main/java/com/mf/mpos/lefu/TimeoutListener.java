/*
 * Timeout callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface TimeoutListener extends ErrorListener
{
    public abstract void onTimeout();
}
