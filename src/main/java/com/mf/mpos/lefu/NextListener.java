/*
 * Next callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface NextListener extends ErrorListener
{
    public abstract void onNext();
}
