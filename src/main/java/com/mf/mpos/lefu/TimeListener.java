/*
 * Time callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface TimeListener extends ErrorListener
{
    public abstract void onTime();
}
