/*
 * Power-off callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface PowerOffListener extends ErrorListener
{
    public abstract void onPowerOff();
}
