/*
 * Print settings; fontSize and data are package-private, visible only inside com.mf.mpos.lefu.
 */
package com.mf.mpos.lefu;

public class PrintParams
{
    public PrintType contentType;
    public AlignType align;
    public ZoomMode zoom;
    byte fontSize;
    byte[] data;
}
