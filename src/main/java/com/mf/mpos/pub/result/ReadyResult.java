/*
 * Carries a flag saying whether preparation finished, plus the result code.
 */
package com.mf.mpos.pub.result;

public class ReadyResult  extends BaseResult{

    /**
     * 是否已经准备完成
     */
    public  boolean  ready;

}
