/*
 * Holds a name string and a value string with the result code.
 */
package com.mf.mpos.pub.result;

public class NameValueResult  extends BaseResult {
    /**
     * 名称
     */
    public  String name;

    /**
     * 值
     */
    public  String value;
}
