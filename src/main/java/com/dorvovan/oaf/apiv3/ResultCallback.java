package com.dorvovan.oaf.apiv3;

/**
 * 异步操作的结果回调，0 为成功
 */
public interface ResultCallback {
    void onResult(int retCode);
}
