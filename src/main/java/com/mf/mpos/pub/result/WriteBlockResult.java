package com.mf.mpos.pub.result;

/**
 * 写扇区结果
 */
public class WriteBlockResult extends BaseResult {

    /**
     * 状态码
     */
    public  int status;

    /**
     * 响应数据
     */
    public  byte[] response;

}
