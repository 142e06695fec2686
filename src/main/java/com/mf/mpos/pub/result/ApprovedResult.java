/*
 * Carries an approval flag alongside the result code inherited from BaseResult.
 */
package com.mf.mpos.pub.result;

public class ApprovedResult extends BaseResult{

    /**
     *  是否已经批准
     */
    public  boolean  approved;
}
