/*
 * Public print entry fields; flag is a boxed Byte, so it may be null.
 */
package com.mf.mpos.lefu;

public class PrintItem
{
    public Byte flag;
    public String remark;
    public String title;
    public String content;
    public String footer;
}
