/*
 * Plain holder for a validity flag, a reason code and the reason text.
 */
package com.mf.mpos.pub.result;

public class ValidationInfo {

    /**
     * 是否有效
     */
    public boolean valid;

    /**
     * 原因码
     */
    public int code;

    /**
     * 原因
     */
    public  String reason;

}
