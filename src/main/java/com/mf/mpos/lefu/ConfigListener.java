/*
 * Receives ConnectParams or a stop signal; unlike most listeners here, it has no onError.
 */
package com.mf.mpos.lefu;

public abstract interface ConfigListener
{
    public abstract void onConfig(ConnectParams paramConnectParams);

    public abstract void onStop();
}
