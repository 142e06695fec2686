package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description AID参数配置，处理方式
 */
public enum AidEntryMode {
    /**
     * {@code 接触和非接触处理.}
     */
    AID_ENTRY_CONTACT_CONTACTLESS,
    /**
     * {@code 接触式}
     */
    AID_ENTRY_CONTACT,
    /**
     * {@code 非接触式}
     */
    AID_ENTRY_CONTACTLESS

}
