/*
 * Receives three strings through onCardInfo, or an error through onError.
 */
package com.mf.mpos.lefu;

public abstract interface CardInfoListener extends ErrorListener
{
    public abstract void onCardInfo(String paramString1, String paramString2, String paramString3);
}
