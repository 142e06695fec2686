/*
 * Public key and value strings, settable directly or through setters; both start null.
 */
package com.mf.mpos.lefu;

public class KeyValue
{
    public String key;
    public String value;

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
