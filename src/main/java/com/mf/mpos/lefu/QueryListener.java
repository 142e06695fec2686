/*
 * Query callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface QueryListener extends ErrorListener
{
    public abstract void onQuery();
}
