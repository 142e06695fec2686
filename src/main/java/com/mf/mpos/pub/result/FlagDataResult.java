/*
 * Pairs a boolean flag with result data bytes through accessors, in the same shape as
 * ConfirmResult.
 */
package com.mf.mpos.pub.result;

public class FlagDataResult extends BaseResult{
    private boolean flag; //标志
    private byte[] data; //结果数据


    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
