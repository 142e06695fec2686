/*
 * Root type that holds the result code field, which the result classes extending it inherit.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.ErrorCode2;

public class BaseResult {

    /**
     * 结果码
     */
    public ErrorCode2 resultCode;

}
