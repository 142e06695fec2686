/*
 * Receives a TransResult, or an error code and message through onError.
 */
package com.mf.mpos.lefu;

public abstract interface TransactionListener extends ErrorListener
{
    public abstract void onTransResult(TransResult paramTransResult);
}
