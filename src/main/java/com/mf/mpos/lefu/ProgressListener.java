/*
 * Progress callbacks for done, a progress pair and a step; it does not extend ErrorListener.
 */
package com.mf.mpos.lefu;

public abstract interface ProgressListener
{
    public abstract void onDone();

    public abstract void onProgress(int paramInt1, int paramInt2);

    public abstract void onStep(int paramInt);
}
