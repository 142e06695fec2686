package com.mf.mpos.pub.result;

//大小和内容结果
public class ContentResult extends BaseResult{

    /**
     * 内容
     */
    public  byte[] content;

    /**
     * 大小
     */
    public  int size;
}
