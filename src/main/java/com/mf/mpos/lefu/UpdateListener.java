/*
 * Update callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface UpdateListener extends ErrorListener
{
    public abstract void onUpdate();
}
