/*
 * Sleep callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface SleepListener extends ErrorListener
{
    public abstract void onSleep();
}
