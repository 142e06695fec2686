/*
 * Pairs a success flag with a reason string and the result code.
 */
package com.mf.mpos.pub.result;

public class ReasonResult extends BaseResult {

    /**
     * 是否成功
     */
    public boolean success;
    /**
     * 原因
     */
    public String reason;
}
