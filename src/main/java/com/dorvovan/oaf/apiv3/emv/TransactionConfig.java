/*
 * Mutable holder for per-transaction settings: text fields such as the reference, merchant name,
 * currency, date and time, plus a byte transaction type, extra data bytes, several flow and mode
 * objects and a listener. Every setter stores its argument without checks or copies, and every
 * getter returns the stored value, so arrays and objects are shared with the caller. Six fields
 * have package access, so same-package code can read or write them without the accessors.
 */
package com.dorvovan.oaf.apiv3.emv;

public class TransactionConfig {
    
    private String transactionRef;
    
    private String merchantName;
    
    private String currencyCode;
    
    private String transactionDate;
    
    private String transactionTime;
    
    /**
     * The array is stored and returned by reference, so a change made by either side shows up in
     * the other.
     */
    private byte[] extraData;
    
    private String language;
    
    private String referenceNumber;
    
    /**
     * Defaults to 0 until set, and no range check is applied.
     */
    private byte transactionType;
    
    private String accountType;
    
    private String merchantCategory;
    
    private EntryMode terminalInfo;
    
    /**
     * Package-visible and null until set, like the other object fields below.
     */
    ProcessFlow processFlow;
    
    private boolean qpsEnabled;
    
    /**
     * Both flags start false, the same value an uninitialized boolean field would take.
     */
    private boolean cdaRequired = false;
    private boolean emvSupported = false;

    /**
     * These fields, like processFlow, can be written directly by same-package code, so a value
     * read through a getter may not have passed through its setter.
     */
    OperationResult contactlessMode;
    
    ResultInfo cvmMode;

    ConfigToggle kernelId;

    EmvOptions pinPolicy;

    /**
     * The listener is kept as given; nothing in this class calls it.
     */
    Listener callbackHandler;

    public String getTransactionRef() {
        return transactionRef;
    }

    /**
     * Null or empty references are stored as is, since nothing validates them.
     */
    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getExtraData() {
        return extraData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public byte getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(byte transactionType) {
        this.transactionType = transactionType;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getMerchantCategory() {
        return merchantCategory;
    }

    public void setMerchantCategory(String merchantCategory) {
        this.merchantCategory = merchantCategory;
    }

    public EntryMode getTerminalInfo() {
        return terminalInfo;
    }

    public void setTerminalInfo(EntryMode terminalInfo) {
        this.terminalInfo = terminalInfo;
    }

    public ProcessFlow getProcessFlow() {
        return processFlow;
    }

    public void setProcessFlow(ProcessFlow processFlow) {
        this.processFlow = processFlow;
    }

    public boolean getQpsEnabled() {
        return qpsEnabled;
    }

    /**
     * qpsEnabled stays false unless this setter is called.
     */
    public void setQpsEnabled(boolean qpsEnabled) {
        this.qpsEnabled = qpsEnabled;
    }

    public OperationResult getContactlessMode() {
        return contactlessMode;
    }

    public void setContactlessMode(OperationResult value) {
        this.contactlessMode = value;
    }

    public ResultInfo getCvmMode() {
        return cvmMode;
    }

    public void setCvmMode(ResultInfo value) {
        this.cvmMode = value;
    }

    public EmvOptions getPinPolicy() {
        return pinPolicy;
    }

    public void setPinPolicy(EmvOptions pinPolicy) {
        this.pinPolicy = pinPolicy;
    }

    public ConfigToggle getKernelId() {
        return kernelId;
    }

    public void setKernelId(ConfigToggle value) {
        this.kernelId = value;
    }

    public boolean getCdaRequired() {
        return cdaRequired;
    }

    public void setCdaRequired(boolean cdaRequired) {
        this.cdaRequired = cdaRequired;
    }

    public Listener getCallbackHandler() {
        return callbackHandler;
    }

    public void setCallbackHandler(Listener callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public boolean getEmvSupported() {
        return emvSupported;
    }

    public void setEmvSupported(boolean emvSupported) {
        this.emvSupported = emvSupported;
    }
}
