package com.dorvovan.oaf.apiv3.emv;

/**
 * 随交易参数交给 EMV 内核的回调
 */
public interface Listener {
}
