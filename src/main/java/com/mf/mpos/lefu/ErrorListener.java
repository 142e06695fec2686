/*
 * Base callback extended by most listeners here, taking an integer error code and message.
 */
package com.mf.mpos.lefu;

public abstract interface ErrorListener
{
    public abstract void onError(int paramInt, String paramString);
}
