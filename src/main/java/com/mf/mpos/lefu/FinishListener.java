/*
 * Finish callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface FinishListener extends ErrorListener
{
    public abstract void onFinish();
}
