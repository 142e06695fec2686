/*
 * Pairs a sequence number with data bytes; sequence starts at 0 and data at null until the setters
 * run.
 */
package com.mf.mpos.pub.result;

public class SequencedResult extends BaseResult{

    /**
     * 序列号
     */
    private int sequence;

    /**
     * 数据
     */
    private byte[] data;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
