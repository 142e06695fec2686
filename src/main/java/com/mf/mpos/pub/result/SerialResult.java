package com.mf.mpos.pub.result;

/**
 * 串口结果
 */
public class SerialResult extends BaseResult{

    /**
     * 串口号
     */
    public byte[] serial = new byte[8];

}
