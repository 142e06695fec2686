/*
 * Start callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface StartListener extends ErrorListener
{
    public abstract void onStart();
}
