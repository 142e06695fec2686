/*
 * Callback for a cancellation; errors come through the inherited onError.
 */
package com.mf.mpos.lefu;

public abstract interface CancelListener extends ErrorListener
{
    public abstract void onCancel();
}
