/*
 * Holds two byte arrays, a flag-data part and a result-data part, through plain accessors. Both
 * start null and are stored by reference.
 */
package com.mf.mpos.pub.result;

// 带标志值的数据返回结果
public class PairResult extends BaseResult {
    /**
     * 标识数据
     */
    private byte[] first;

    /**
     * 结果数据
     */
    private byte[] second;

    public byte[] getFirst() {
        return first;
    }

    public void setFirst(byte[] first) {
        this.first = first;
    }

    public byte[] getSecond() {
        return second;
    }

    public void setSecond(byte[] second) {
        this.second = second;
    }
}
