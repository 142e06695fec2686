/*
 * Holds a signature flag and the signature bytes with the result code.
 */
package com.mf.mpos.pub.result;

public class SignatureResult  extends BaseResult{

    /**
     * 是否为签名
     */
    public boolean valid;
    /**
     * 表示签名
     */
    public byte[] signature;
}
