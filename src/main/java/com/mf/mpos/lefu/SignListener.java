/*
 * Receives three strings through onSign, or an error through onError.
 */
package com.mf.mpos.lefu;

public abstract interface SignListener extends ErrorListener
{
    public abstract void onSign(String paramString1, String paramString2, String paramString3);
}
