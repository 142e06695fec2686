/*
 * Load callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface LoadListener extends ErrorListener
{
    public abstract void onLoad();
}
