package com.mf.mpos.pub.result;

/**
 * accepted defaults to false. token stays null until assigned.
 */
public class TokenResult extends  BaseResult{

    /**
     * 表示 token
     */
    public byte[] token;

    /**
     * 是否接收
     */
    public boolean accepted;
}
