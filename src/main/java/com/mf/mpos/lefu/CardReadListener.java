/*
 * Receives three strings through onCardRead, or an error through onError.
 */
package com.mf.mpos.lefu;

public abstract interface CardReadListener extends ErrorListener
{
    public abstract void onCardRead(String paramString1, String paramString2, String paramString3);
}
