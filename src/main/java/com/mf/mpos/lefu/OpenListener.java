/*
 * Open callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface OpenListener extends ErrorListener
{
    public abstract void onOpen();
}
