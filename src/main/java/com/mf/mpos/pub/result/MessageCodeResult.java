/*
 * Pairs a message code byte with the message text and the result code.
 */
package com.mf.mpos.pub.result;

/**
 *  消息码返回结果
 */
public  class MessageCodeResult extends BaseResult{

    public  byte code;
    /**
     * 消息
     */
    public  String message;
}
