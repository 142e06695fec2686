package com.dorvovan.oaf.apiv3.device.scanner;

/**
 * 扫码监听器
 */
public interface ScanListener {
    /**
     * 扫码出错
     * @param errorCode 错误码
     */
    void onError(int errorCode);

    /**
     * 成功解码
     * @param barcodeFormat 码制
     * @param codeContent 解码内容
     */
    void onDecoded(int barcodeFormat, String codeContent);
}
