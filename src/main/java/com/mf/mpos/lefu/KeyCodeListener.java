/*
 * Receives an integer key code, or an error through the inherited onError.
 */
package com.mf.mpos.lefu;

public abstract interface KeyCodeListener extends ErrorListener
{
    public abstract void onKeyCode(int paramInt);
}
