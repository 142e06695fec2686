package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 标签信息
 */
public class TagInfo {

    /**
     * 标签ID
     */
    private byte tagId;
    /**
     * 标签数值
     */
    private byte[] tagValue;
    /**
     * 标签原始值
     */
    private byte[] tagRaw;

    /**
     * 获取TagId
     *
     * @return tagId 标签ID
     */
    public byte getTagId() {
        // The id is one byte, so a tag longer than one byte cannot be held in this field.
        return tagId;
    }

    /**
     * 设置tagId
     *
     * @param tagId tagId 标签ID
     */
    public void setTagId(byte tagId) {
        this.tagId = tagId;
    }

    /**
     * 获取标签数值
     *
     * @return tagValue 标签数值
     */
    public byte[] getTagValue() {
        return tagValue;
    }

    /**
     * 设置标签数值
     *
     * @param tagValue 标签数值
     */
    public void setTagValue(byte[] tagValue) {
        // Value and raw forms are stored separately; setting one never updates the other.
        this.tagValue = tagValue;
    }

    /**
     * 获取标签原始值
     *
     * @return tagRaw 标签原始值
     */
    public byte[] getTagRaw() {
        return tagRaw;
    }

    /**
     * 设置标签原始值
     *
     * @param tagRaw 标签原始值
     */
    public void setTagRaw(byte[] tagRaw) {
        this.tagRaw = tagRaw;
    }

}
