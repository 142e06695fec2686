/*
 * Reset callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface ResetListener extends ErrorListener
{
    public abstract void onReset();
}
