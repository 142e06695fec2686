package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 表示密钥管理报文方向
 */
public enum MessageDirection
{
    /**
     * 请求报文
     */
    REQUEST,

    /**
     * 响应报文
     */
    RESPONSE

}
