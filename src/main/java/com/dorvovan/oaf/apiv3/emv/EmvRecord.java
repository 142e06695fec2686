package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description EMV 记录数据
 */
public class EmvRecord {
    /**
     * 标签数据
     */
    byte[] recordTags;
    /**
     * 记录数据
     */
    byte[] recordData;

    /**
     * Gets record data.
     *
     * @return the record data
     * @see #recordData
     */
    public byte[] getRecordData() {
        // Returns the stored array itself, so changes by the caller show through; null until
        // same-package code sets it.
        return recordData;
    }

    /**
     * Gets record tags.
     *
     * @return the record tags
     * @see #recordTags
     */
    public byte[] getRecordTags() {
        return recordTags;
    }
}
