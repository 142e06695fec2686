package com.mf.mpos.pub.result;

/**
 *  应用失效结果
 */
public class EnabledResult extends BaseResult {

    /**
     * 是否启用
     */
    public boolean enabled;
}
