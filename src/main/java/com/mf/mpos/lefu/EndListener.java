/*
 * End callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface EndListener extends ErrorListener
{
    public abstract void onEnd();
}
