/*
 * Callback through onMagneticStart; errors arrive through the inherited onError method.
 */
package com.mf.mpos.lefu;

public abstract interface MagneticListener extends ErrorListener
{
    public abstract void onMagneticStart();
}
