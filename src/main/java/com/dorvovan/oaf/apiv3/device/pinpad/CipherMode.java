package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * MAC 算法
 */
public enum CipherMode {
    ECB,
    CBC,
    X919,
    MAC9606
}
