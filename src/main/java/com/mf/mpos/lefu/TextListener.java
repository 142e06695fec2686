/*
 * Receives text input as a string, or an error through onError.
 */
package com.mf.mpos.lefu;

public abstract interface TextListener extends ErrorListener
{
    public abstract void onTextInput(String paramString);
}
