/*
 * Holds a session key buffer and a MAC key buffer of 8 bytes each, and a PIN key buffer of 10
 * bytes.
 */
package com.mf.mpos.pub.result;

public class KeySetResult extends BaseResult{
    /*
     * 会话密钥
     */
    public byte[] sessionKey = new byte[8];
    /*
     * MAC密钥
     */
    public byte[] macKey = new byte[8];

    /*
     * PIN密钥
     */
    public byte[] pinKey = new byte[10];
}
