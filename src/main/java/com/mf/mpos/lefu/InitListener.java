/*
 * Init callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface InitListener extends ErrorListener
{
    public abstract void onInit();
}
