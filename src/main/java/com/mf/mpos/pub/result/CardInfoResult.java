/*
 * Groups a digest, contactless payload bytes, a count and a PIN input state with the result code.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.PinInputState;

public class CardInfoResult extends BaseResult{

    /**
     * 摘要
     */
    public  byte[] digest;

    /**
     * 非接卡业务数据
     */
    public byte[] payload;

    /**
     * 渐进次数
     */
    public int count;

    public PinInputState cardInfo;
}
