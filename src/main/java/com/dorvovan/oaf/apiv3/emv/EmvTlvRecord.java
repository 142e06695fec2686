package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description TLV匹配数据
 */
public class EmvTlvRecord {
    /**
     * label field
     */
    protected byte[] tagBytes;
    /**
     * value field
     */
    protected byte[] valueBytes;
    /**
     * type field
     */
    protected byte typeCode;
    /**
     * length field
     */
    protected byte[] lengthBytes;
    /**
     * 标记
     */
    protected byte flags;
    /**
     * 额外数据
     */
    protected byte[] extraBytes;
    /**
     * 获取标签字节数组。
     *
     * @return tag bytes
     * @see #tagBytes
     */
    public byte[] getTagBytes() {
        // There are no setters; fields are filled by same-package code or subclasses and stay null
        // or 0 otherwise. Arrays are returned without copying.
        return tagBytes;
    }
    /**
     * 获取值字节数组。
     *
     * @return 值字节数组。
     * @see #valueBytes
     */
    public byte[] getValueBytes() {
        return valueBytes;
    }
    /**
     * 获取长度字节数组。
     *
     * @return 长度字节数组。
     * @see #lengthBytes
     */
    public byte[] getLengthBytes() {
        // The length bytes are kept apart from valueBytes, and nothing here checks that they match
        // valueBytes.length.
        return lengthBytes;
    }
    /**
     * 获取标记字节。
     *
     * @return 标志字节。
     * @see #flags
     */
    public byte getFlags() {
        return flags;
    }
    /**
     * Gets extra bytes.
     *
     * @return the extra bytes
     * @see #extraBytes
     */
    public byte[] getExtraBytes() {
        return extraBytes;
    }
    /**
     * 获取类型字节。
     *
     * @return 类型字节。
     * @see #typeCode
     */
    public byte getTypeCode() {
        return typeCode;
    }

}
