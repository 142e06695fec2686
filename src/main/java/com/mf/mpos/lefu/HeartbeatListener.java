/*
 * Heartbeat callback; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface HeartbeatListener extends ErrorListener
{
    public abstract void onHeartbeat();
}
