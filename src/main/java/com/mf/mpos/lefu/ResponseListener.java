/*
 * Receives an OfflineAction choice, or an error code and message through onError.
 */
package com.mf.mpos.lefu;

public abstract interface ResponseListener extends ErrorListener
{
    public abstract void onAction(OfflineAction paramOfflineAction);
}
