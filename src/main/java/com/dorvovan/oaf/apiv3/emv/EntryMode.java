package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 交易介质
 */
public enum EntryMode {
    /**
     * {@code 接触式.}
     */
    EMV_ENTRY_MODE_CONTACT,
    /**
     * {@code 非接触式.}
     */
    EMV_ENTRY_MODE_CONTACTLESS
}
