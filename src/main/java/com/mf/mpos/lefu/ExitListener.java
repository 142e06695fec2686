/*
 * Exit callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface ExitListener extends ErrorListener
{
    public abstract void onExit();
}
