/*
 * Receives an ImageHolder, or an error code and message through onError.
 */
package com.mf.mpos.lefu;

public abstract interface ImageListener extends ErrorListener
{
    public abstract void onImage(ImageHolder paramImageHolder);
}
