/*
 * Carries a single integer count alongside the inherited result code.
 */
package com.mf.mpos.pub.result;

public class CountResult extends BaseResult{

    /**
     * 计数结果
     */
    public int count;
}
