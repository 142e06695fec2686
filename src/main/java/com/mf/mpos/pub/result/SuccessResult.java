/*
 * Carries a success flag alongside the inherited result code.
 */
package com.mf.mpos.pub.result;

public class SuccessResult  extends  BaseResult{

    /**
     * 是否成功
     */
    public boolean success;

}
