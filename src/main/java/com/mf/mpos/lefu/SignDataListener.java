/*
 * Receives a SignData object, or an error code and message through onError.
 */
package com.mf.mpos.lefu;

public abstract interface SignDataListener extends ErrorListener
{
    public abstract void onSignData(SignData paramSignData);
}
