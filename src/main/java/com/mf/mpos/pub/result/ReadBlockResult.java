package com.mf.mpos.pub.result;

/**
 * 读取扇区结果
 */
public class ReadBlockResult extends BaseResult {

    /**
     * 扇区长度
     */
    public  int length;

    /**
     * 扇区数据
     */
    public  byte[] block;
}
