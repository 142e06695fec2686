package com.mf.mpos.pub.result;

/**
 * 批量结果
 */
public class BulkResult  extends  BaseResult {

    /**
     * 分类
     */
    public String category;
    /**
     * 标签
     */
    public String label;
    /**
     * 描述
     */
    public String description;
    /**
     * 备注
     */
    public String note;

    /**
     *  头部
     */
    public byte[] header;

    /**
     *  身体
     */
    public byte[] body;

    /**
     * 数量
     */
    public int  count;
}
