/*
 * Plain holder for a card state, an index and a label; it does not extend BaseResult.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.CardState;

public class StateInfo {

    /**
     * 状态
     */
    public  CardState state;

    /**
     * 索引
     */
    public int index;

    /**
     * 标签
     */
    public String label;
}
