/*
 * Done callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface DoneListener extends ErrorListener
{
    public abstract void onDone();
}
