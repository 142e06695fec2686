package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 终端配置数据
 */
public class TerminalConfig {

    /**
     * 终端能力
     */
    private byte[] terminalCapabilities;
    /**
     * 非接触式开关，默认打开
     */
    private boolean contactlessEnabled = true;
    /**
     * 是否需要密码
     */
    private boolean pinRequired;
    /**
     * 内核类型
     */
    private byte kernelType;
    /**
     * The Fallback allowed.
     */
    private boolean fallbackAllowed = true;
    /**
     * The Refund supported.
     */
    private boolean refundSupported = true;
    /**
     * The Cashback supported.
     */
    private boolean cashbackSupported = true;
    /**
     * 联机密码支持标志
     */
    private boolean onlinePin = true;

    /**
     * TTQ数据
     */
    private byte[] ttqData;
    /**
     * TAC数据
     */
    private byte[] tacData;
    /**
     * 商户数据
     */
    private byte[] merchantData;

    /**
     * DRL 对应的 AID
     */
    private byte[] aid;
    private boolean onlineOnly;
    private boolean cashback;
    private long floorLimit;
    private boolean statusCheck;
    private boolean zeroAmount;
    private boolean amountCheck;
    private boolean flagStatus;

    /**
     * DRL 限额 A/B/C（6 字节 BCD 金额）
     */
    private byte[] limitA;
    private byte[] limitB;
    private byte[] limitC;

    /**
     * 获取终端能力
     *
     * @return terminalCapabilities
     */
    public byte[] getTerminalCapabilities() {
        // Null until set. Arrays in this class are stored and returned by reference, not copied.
        return terminalCapabilities;
    }

    /**
     * 设置终端能力
     *
     * @param terminalCapabilities terminalCapabilities
     */
    public void setTerminalCapabilities(byte[] terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    /**
     * 获取非接触式开关
     *
     * @return contactlessEnabled
     */
    public boolean isContactlessEnabled() {
        // Defaults to true, as do fallback, refund, cashback and online PIN; only pinRequired and
        // kernelType start as false and 0.
        return contactlessEnabled;
    }

    /**
     * 设置非接触式开关
     *
     * @param contactlessEnabled 非接触式开关
     */
    public void setContactlessEnabled(boolean contactlessEnabled) {
        this.contactlessEnabled = contactlessEnabled;
    }

    /**
     * 获取是否需要密码
     *
     * @return boolean 是否需要密码
     */
    public boolean isPinRequired() {
        // Separate from onlinePin; this class does not keep the two flags in step.
        return pinRequired;
    }

    /**
     * 设置是否需要密码
     *
     * @param pinRequired pinRequired
     */
    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    /**
     * 获取内核类型
     *
     * @return byte kernelType 内核类型
     */
    public byte getKernelType() {
        // A single byte that reads 0 if it was never set.
        return kernelType;
    }

    /**
     * Sets kernel type.
     *
     * @param kernelType 内核类型
     */
    public void setKernelType(byte kernelType) {
        this.kernelType = kernelType;
    }

    /**
     * Is fallback allowed boolean.
     *
     * @return the boolean
     * @see #fallbackAllowed
     */
    public boolean isFallbackAllowed() {
        // Enabled by default, so a new config allows fallback until it is set false.
        return fallbackAllowed;
    }

    /**
     * Sets fallback allowed.
     *
     * @param fallbackAllowed the fallback allowed
     * @see #fallbackAllowed
     */
    public void setFallbackAllowed(boolean fallbackAllowed) {
        this.fallbackAllowed = fallbackAllowed;
    }

    /**
     * Is refund supported boolean.
     *
     * @return the boolean
     * @see #refundSupported
     */
    public boolean isRefundSupported() {
        return refundSupported;
    }

    /**
     * Sets refund supported.
     *
     * @param refundSupported the refund supported
     * @see #refundSupported
     */
    public void setRefundSupported(boolean refundSupported) {
        // Refund and cashback default to true and are independent of each other.
        this.refundSupported = refundSupported;
    }

    /**
     * Is cashback supported boolean.
     *
     * @return the boolean
     * @see #cashbackSupported
     */
    public boolean isCashbackSupported() {
        return cashbackSupported;
    }

    /**
     * Sets cashback supported.
     *
     * @param cashbackSupported the cashback supported
     * @see #cashbackSupported
     */
    public void setCashbackSupported(boolean cashbackSupported) {
        this.cashbackSupported = cashbackSupported;
    }

    /**
     * 获取联机密码支持
     *
     * @return onlinePin 联机密码支持
     */
    public boolean isOnlinePin() {
        return onlinePin;
    }

    /**
     * 设置联机密码支持
     *
     * @param onlinePin onlinePin
     */
    public void setOnlinePin(boolean onlinePin) {
        this.onlinePin = onlinePin;
    }

    /**
     * Gets ttq data.
     *
     * @return the ttq data
     * @see #ttqData
     */
    public byte[] getTtqData() {
        // TTQ, TAC and merchant data are independent arrays with no length check; null means never
        // set.
        return ttqData;
    }

    /**
     * Sets ttq data.
     *
     * @param ttqData the ttq data
     * @see #ttqData
     */
    public void setTtqData(byte[] ttqData) {
        this.ttqData = ttqData;
    }

    /**
     * Gets tac data.
     *
     * @return the tac data
     * @see #tacData
     */
    public byte[] getTacData() {
        return tacData;
    }

    /**
     * Sets tac data.
     *
     * @param tacData the tac data
     * @see #tacData
     */
    public void setTacData(byte[] tacData) {
        this.tacData = tacData;
    }

    /**
     * Gets merchant data.
     *
     * @return the merchant data
     * @see #merchantData
     */
    public byte[] getMerchantData() {
        return merchantData;
    }

    /**
     * Sets merchant data.
     *
     * @param merchantData the merchant data
     * @see #merchantData
     */
    public void setMerchantData(byte[] merchantData) {
        this.merchantData = merchantData;
    }

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public boolean isOnlineOnly() {
        return onlineOnly;
    }

    public void setOnlineOnly(boolean onlineOnly) {
        this.onlineOnly = onlineOnly;
    }

    public boolean isCashback() {
        return cashback;
    }

    public void setCashback(boolean cashback) {
        this.cashback = cashback;
    }

    public long getFloorLimit() {
        return floorLimit;
    }

    public void setFloorLimit(long floorLimit) {
        this.floorLimit = floorLimit;
    }

    public boolean isStatusCheck() {
        return statusCheck;
    }

    public void setStatusCheck(boolean statusCheck) {
        this.statusCheck = statusCheck;
    }

    public boolean isZeroAmount() {
        return zeroAmount;
    }

    public void setZeroAmount(boolean zeroAmount) {
        this.zeroAmount = zeroAmount;
    }

    public boolean isAmountCheck() {
        return amountCheck;
    }

    public void setAmountCheck(boolean amountCheck) {
        this.amountCheck = amountCheck;
    }

    public boolean isFlagStatus() {
        return flagStatus;
    }

    public void setFlagStatus(boolean flagStatus) {
        this.flagStatus = flagStatus;
    }

    public byte[] getLimitA() {
        return limitA;
    }

    public void setLimitA(byte[] limitA) {
        this.limitA = limitA;
    }

    public byte[] getLimitB() {
        return limitB;
    }

    public void setLimitB(byte[] limitB) {
        this.limitB = limitB;
    }

    public byte[] getLimitC() {
        return limitC;
    }

    public void setLimitC(byte[] limitC) {
        this.limitC = limitC;
    }
}
