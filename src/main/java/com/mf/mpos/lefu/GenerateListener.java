/*
 * Generate callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface GenerateListener extends ErrorListener
{
    public abstract void onGenerate();
}
