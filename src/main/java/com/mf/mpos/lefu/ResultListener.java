/*
 * Text, status and info callbacks; it does not extend ErrorListener and has no onError.
 */
package com.mf.mpos.lefu;

public abstract interface ResultListener
{
    public abstract void onText(String paramString);

    public abstract void onStatus(int paramInt);

    public abstract void onInfo(String paramString);
}
