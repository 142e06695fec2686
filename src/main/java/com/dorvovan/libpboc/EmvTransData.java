package com.dorvovan.libpboc;

/**
 * 交易参数结构体，由 EMV 内核（JNI）读取
 */
public class EmvTransData {
    /** 算法：0 RSA，1 SM */
    public byte algorithm;
    public byte processFlow;
    public byte[] transactionRef;
    /** 12 位 ASCII 金额 */
    public byte[] amount;
    public byte[] currencyCode;
    public byte[] transactionDate;
    public byte[] transactionTime;
    /** 至多 40 字节 */
    public byte[] extraData;
    public byte[] language;
    public byte[] referenceNumber;
    public byte transactionType;
    public byte baseFlag;
    /** 卡片来源（序号） */
    public byte entryMode;
    public byte qpsEnabled;
    public byte auxFlag;
    public byte optionMask;
    public byte[] accountType;
    public byte[] merchantCategory;
    public byte onlineCheck;
    public byte pinRequired;
    public byte optionFlag;
    public byte signatureRequired;
    public byte operationSuccess;
    public byte[] operationMessage;
    public byte resultInfoEnabled;
    public byte[] resultInfoValue;
    public byte kernelIdEnabled;
    public byte cdaRequired;
    public byte emvSupported;
    /** 旧版内核：卡组织位图（-1 表示未指定） */
    public byte cardSchemes;
    public byte ecashEnabled;
    public byte tipAllowed;
    public byte refundAllowed;
    public byte cdcvmRequired;
    public byte[] merchantName;
    public byte[] merchantAddress;
}
