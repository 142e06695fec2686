package com.mf.mpos.pub.result;

/**
 * 校验结果
 *
 */
public class ChecksumResult extends BaseResult{

    /**
     *  是否验证通过
     */
    public  boolean valid;

    /**
     * 校验信息
     */
    public  byte[]  checksum;

}
