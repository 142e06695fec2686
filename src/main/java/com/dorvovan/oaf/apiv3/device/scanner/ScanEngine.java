package com.dorvovan.oaf.apiv3.device.scanner;

import java.util.Set;

/**
 * 扫码引擎：摄像头扫码与图像解码
 */
public interface ScanEngine {
    void init(ScanConfig config, ScanListener callback);

    int open(int timeout, ScanListener listener);

    void reset();

    String decode(byte[] data, int width, int height);

    String decodeWithFormats(Set<BarcodeFormat2> formats, byte[] data, int width, int height);

    void release();
}
