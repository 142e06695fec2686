/*
 * Bundles a 16-byte nonce buffer, a success flag, a MaskMode detail, title and message text, retry
 * counts, provider, region and signature bytes.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.MaskMode;

public class ExtendedResult extends BaseResult{

    /**
     * 挑战码
     */
    public byte[] nonce = new byte[16];

    /**
     * 是否操作成功
     */
    public boolean success;

    /**
     * 操作的细分类型
     */
    public  MaskMode detail;
    public  String title;
    public  String message;
    public  int retryCount;
    public  int maxRetry;
    public  String provider;
    public  String region;

    /**
     * 签名信息
     */
    public  byte[] signature;
}
