/*
 * Completion callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface CompleteListener extends ErrorListener
{
    public abstract void onComplete();
}
