package com.dorvovan.oaf.apiv3.device.scanner;

/**
 * 条码码制
 */
public enum BarcodeFormat2 {
    CODABAR,
    CODE39,
    CODE93,
    CODE128,
    EAN8,
    EAN13,
    UPCA,
    UPCE0,
    UPCE1,
    QR,
    PDF417,
    DATAMATRIX,
    RSS,
    COMPOSITE,
    INT25
}
