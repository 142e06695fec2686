/*
 * Callback for a connection; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface ConnectListener2 extends ErrorListener
{
    public abstract void onConnected();
}
