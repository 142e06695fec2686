package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * AES DUKPT 工作密钥类型
 */
public enum DukptAesKeyType {
    DUKPT_AES_MODE_KEY_TYPE_2TDEA,
    DUKPT_AES_MODE_KEY_TYPE_3TDEA,
    DUKPT_AES_MODE_KEY_TYPE_AES128,
    DUKPT_AES_MODE_KEY_TYPE_AES192,
    DUKPT_AES_MODE_KEY_TYPE_AES256
}
