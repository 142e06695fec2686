/*
 * Key callback without a value; errors arrive through onError.
 */
package com.mf.mpos.lefu;

public abstract interface KeyListener extends ErrorListener
{
    public abstract void onKey();
}
