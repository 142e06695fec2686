/*
 * Wraps a ReadStatus detail value alongside the inherited result code.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.ReadStatus;

public class DetailResult  extends  BaseResult{

    /**
     * 细分结果
     */
    public ReadStatus detail;
}
