/*
 * Holds a host and a port, both kept as strings, with the inherited result code.
 */
package com.mf.mpos.pub.result;

public class AddressResult extends BaseResult{

    /**
     * 公共访问的地址
     */
    public String host;

    /**
     * 公共访问的端口
     */
    public String port;
}
