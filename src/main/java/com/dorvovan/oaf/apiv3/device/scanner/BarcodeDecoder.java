package com.dorvovan.oaf.apiv3.device.scanner;

import java.util.Set;

public interface BarcodeDecoder {

    /**
     * A null set is allowed. NtjBarcodeDecoder then enables a fixed default list.
     */
    void setDecodeTypes(Set<BarcodeFormat2> formats);

    /**
     * 解码
     *
     * @param data
     * @param width
     * @param height
     */
    String decode(byte[] data, int width, int height);

    void close();
}
