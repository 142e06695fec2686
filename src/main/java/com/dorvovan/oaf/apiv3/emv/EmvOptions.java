package com.dorvovan.oaf.apiv3.emv;

/**
 * 交易选项配置。
 * <li>{@link #forceOnline} 强制联机标志。
 * <li>{@link #cdaEnabled} 是否打开 CDA 交易标志。
 * <li>{@link #partialAuth} 部分授权标志。
 * <li>{@link #manualEntry} 手动输入卡号标志。
 *
 */
public class EmvOptions {

    /**
     * 强制联机标志
     */
    private boolean forceOnline;

    /**
     * 是否打开 CDA 交易标志
     */
    private boolean cdaEnabled = true;

    /**
     * 部分授权标志
     */
    public boolean partialAuth = true;

    /**
     * 手动输入卡号标志
     */
    private boolean manualEntry = false;

    /**
     * The Merchant hint.
     */
    private String merchantHint;


    /**
     * 获取是否强制联机
     *
     * @return forceOnline 是否强制联机
     */
    public boolean isForceOnline() {
        // Defaults to false, while CDA and partial authorisation default to true, so a new
        // instance has both enabled until they are turned off.
        return forceOnline;
    }

    /**
     * 设置是否强制联机
     *
     * @param forceOnline forceOnline
     */
    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    /**
     * 获取是否打开 CDA
     *
     * @return cdaEnabled 是否打开 CDA
     */
    public boolean isCdaEnabled() {
        return cdaEnabled;
    }

    /**
     * 设置是否打开 CDA
     *
     * @param cdaEnabled cdaEnabled
     */
    public void setCdaEnabled(boolean cdaEnabled) {
        this.cdaEnabled = cdaEnabled;
    }

    /**
     * 获取部分授权
     *
     * @return the boolean
     */
    public boolean isPartialAuth() {
        // partialAuth is also a public field, so it can change without going through this getter
        // or its setter.
        return partialAuth;
    }

    /**
     * 设置部分授权
     *
     * @param partialAuth partialAuth
     */
    public void setPartialAuth(boolean partialAuth) {
        // No other option is adjusted when this changes; each flag is independent.
        this.partialAuth = partialAuth;
    }

    /**
     * 获取手动输入卡号标志
     *
     * @return manualEntry 手动输入卡号标志
     */
    public boolean isManualEntry() {
        return manualEntry;
    }

    /**
     * 设置手动输入卡号标志
     *
     * @param manualEntry manualEntry
     */
    public void setManualEntry(boolean manualEntry) {
        this.manualEntry = manualEntry;
    }

    /**
     * Gets merchant hint.
     *
     * @return the merchant hint
     * @see #merchantHint
     */
    public String getMerchantHint() {
        // Null until set; no default hint is supplied.
        return merchantHint;
    }

    /**
     * Sets merchant hint.
     *
     * @param merchantHint the merchant hint
     * @see #merchantHint
     */
    public void setMerchantHint(String merchantHint) {
        this.merchantHint = merchantHint;
    }
}
