package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 一维条码码制，value 为条码生成库的码制编号
 */
public enum BarcodeType {
    CODE128(0),
    CODE39(1),
    CODE93(2),
    EAN8(3),
    EAN13(4),
    UPCA(5),
    CODABAR(6),
    ITF(7);

    private final int value;

    BarcodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
