/*
 * Pairs a flag with result data bytes; both stay at their defaults, false and null, until they are
 * set.
 */
package com.mf.mpos.pub.result;

public class ConfirmResult extends BaseResult{
    private boolean flag; //标志
    private byte[] data; //结果数据
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

}
