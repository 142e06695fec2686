/*
 * Mutable tag record that keeps a value as text beside its raw bytes; the setters store the given
 * references, so callers share the arrays.
 */
package com.dorvovan.oaf.apiv3.emv;

public class EmvRecord2 {

    private String tag;

    private String value;

    private byte[] rawBytes;

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public byte[] getRawBytes() { return rawBytes; }

    public void setRawBytes(byte[] rawBytes) { this.rawBytes = rawBytes; }
}
