/*
 * Carries a confirmed flag alongside the inherited result code.
 */
package com.mf.mpos.pub.result;

public class ConfirmedResult extends  BaseResult{

    /**
     * 是否确认
     */
    public boolean confirmed;

}
