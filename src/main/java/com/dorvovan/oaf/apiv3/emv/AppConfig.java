package com.dorvovan.oaf.apiv3.emv;

/**
 * Holds the parameters for one AID. Numeric fields start at 0 and strings at null, except
 * kernelIdentifier ("FF") and entryMode (contact and contactless). No setter validates or
 * range-checks its input.
 */
public class AppConfig {
    /**
     * Application Identifier (AID)
     */
    private String aid;
    /**
     * Application Priority Indicator
     */
    private int priority;
    /**
     * Application Label
     */
    private String label;
    /**
     * Application Preferred Name
     */
    private String preferredName;
    /**
     * Language Preference
     */
    private String languageCode;
    /**
     * Transaction Currency Code
     */
    private String currencyCode;
    /**
     * Display name, also accessed as display label
     */
    private String displayName;
    /**
     * Floor limit
     */
    private long floorLimit;
    /**
     * Target percent
     */
    private int targetPercent;
    /**
     * Threshold value
     */
    private int thresholdValue;
    /**
     * Max percent
     */
    private int maxPercent;
    /**
     * TAC denial
     */
    private long tacDenial;
    /**
     * TAC online
     */
    private long tacOnline;
    /**
     * TAC default
     */
    private long tacDefault;
    /**
     * Max amount
     */
    private long maxAmount;
    /**
     * Contactless limit
     */
    private long contactlessLimit;
    /**
     * Kernel identifier, default "FF"
     */
    private String kernelIdentifier = "FF";
    /**
     * Entry mode, default contact and contactless
     */
    private AidEntryMode entryMode = AidEntryMode.AID_ENTRY_CONTACT_CONTACTLESS;
    /**
     * Application selection indicator (DF01)
     */
    private int asi;
    /**
     * Application version number (9F09)
     */
    private String appVersion;
    /**
     * Default DDOL (DF14)
     */
    private String ddol;
    /**
     * Terminal risk management flag (DF18)
     */
    private int riskFlag;
    /**
     * CVM limit (DF21)
     */
    private long cvmLimit;
    /**
     * Contactless offline limit (DF20)
     */
    private long offlineLimit;
    /**
     * Extra TLV data (DF22)
     */
    private String extra;

    /**
     * Gets aid.
     *
     * @return the aid
     * @see #aid
     */
    public String getAid() {
        return aid;
    }

    /**
     * Sets aid.
     *
     * @param aid the aid
     * @see #aid
     */
    public void setAid(String aid) {
        // The AID is kept exactly as the String passed in; no format, length or case normalisation
        // happens here.
        this.aid = aid;
    }

    /**
     * Gets priority.
     *
     * @return the priority
     * @see #priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Sets priority.
     *
     * @param priority the priority
     * @see #priority
     */
    public void setPriority(int priority) {
        // Any int is accepted, including negative values; this class imposes no ordering between
        // AIDs.
        this.priority = priority;
    }

    /**
     * Gets label.
     *
     * @return the label
     * @see #label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets label.
     *
     * @param label the label
     * @see #label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets preferred name.
     *
     * @return the preferred name
     * @see #preferredName
     */
    public String getPreferredName() {
        return preferredName;
    }

    /**
     * Sets preferred name.
     *
     * @param preferredName the preferred name
     * @see #preferredName
     */
    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    /**
     * Gets language code.
     *
     * @return the language code
     * @see #languageCode
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Sets language code.
     *
     * @param languageCode the language code
     * @see #languageCode
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * Gets currency code.
     *
     * @return the currency code
     * @see #currencyCode
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Sets currency code.
     *
     * @param currencyCode the currency code
     * @see #currencyCode
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Gets display name.
     *
     * @return the display name
     * @see #displayName
     */
    public String getDisplayName() {
        // displayName and displayLabel are two names for one field; setting either one replaces
        // what the other returns.
        return displayName;
    }

    /**
     * Sets display name.
     *
     * @param displayName the display name
     * @see #displayName
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets floor limit.
     *
     * @return the floor limit
     * @see #floorLimit
     */
    public long getFloorLimit() {
        return floorLimit;
    }

    /**
     * Sets floor limit.
     *
     * @param floorLimit the floor limit
     * @see #floorLimit
     */
    public void setFloorLimit(long floorLimit) {
        // Defaults to 0, so an unset floor limit reads as zero rather than as absent.
        this.floorLimit = floorLimit;
    }

    /**
     * Gets target percent.
     *
     * @return the target percent
     * @see #targetPercent
     */
    public int getTargetPercent() {
        return targetPercent;
    }

    /**
     * Sets target percent.
     *
     * @param targetPercent the target percent
     * @see #targetPercent
     */
    public void setTargetPercent(int targetPercent) {
        // targetPercent and maxPercent are ints with no bounds check; a value such as 150 or -5 is
        // stored unchanged.
        this.targetPercent = targetPercent;
    }

    /**
     * Gets threshold value.
     *
     * @return the threshold value
     * @see #thresholdValue
     */
    public int getThresholdValue() {
        return thresholdValue;
    }

    /**
     * Sets threshold value.
     *
     * @param thresholdValue the threshold value
     * @see #thresholdValue
     */
    public void setThresholdValue(int thresholdValue) {
        // thresholdValue is an int while the limits and amounts are longs; keep that in mind when
        // converting between them.
        this.thresholdValue = thresholdValue;
    }

    /**
     * Gets max percent.
     *
     * @return the max percent
     * @see #maxPercent
     */
    public int getMaxPercent() {
        return maxPercent;
    }

    /**
     * Sets max percent.
     *
     * @param maxPercent the max percent
     * @see #maxPercent
     */
    public void setMaxPercent(int maxPercent) {
        this.maxPercent = maxPercent;
    }

    /**
     * Gets tac denial.
     *
     * @return the tac denial
     * @see #tacDenial
     */
    public long getTacDenial() {
        return tacDenial;
    }

    /**
     * Sets tac denial.
     *
     * @param tacDenial the tac denial
     * @see #tacDenial
     */
    public void setTacDenial(long tacDenial) {
        // The three TAC fields default to 0 and are independent; setting one never touches the
        // others.
        this.tacDenial = tacDenial;
    }

    /**
     * Gets tac online.
     *
     * @return the tac online
     * @see #tacOnline
     */
    public long getTacOnline() {
        return tacOnline;
    }

    /**
     * Sets tac online.
     *
     * @param tacOnline the tac online
     * @see #tacOnline
     */
    public void setTacOnline(long tacOnline) {
        this.tacOnline = tacOnline;
    }

    /**
     * Gets tac default.
     *
     * @return the tac default
     * @see #tacDefault
     */
    public long getTacDefault() {
        return tacDefault;
    }

    /**
     * Sets tac default.
     *
     * @param tacDefault the tac default
     * @see #tacDefault
     */
    public void setTacDefault(long tacDefault) {
        this.tacDefault = tacDefault;
    }

    /**
     * Gets max amount.
     *
     * @return the max amount
     * @see #maxAmount
     */
    public long getMaxAmount() {
        return maxAmount;
    }

    /**
     * Sets max amount.
     *
     * @param maxAmount the max amount
     * @see #maxAmount
     */
    public void setMaxAmount(long maxAmount) {
        // maxAmount, floorLimit and contactlessLimit are stored separately, and nothing here
        // checks that they agree with each other.
        this.maxAmount = maxAmount;
    }

    /**
     * Gets contactless limit.
     *
     * @return the contactless limit
     * @see #contactlessLimit
     */
    public long getContactlessLimit() {
        return contactlessLimit;
    }

    /**
     * Sets contactless limit.
     *
     * @param contactlessLimit the contactless limit
     * @see #contactlessLimit
     */
    public void setContactlessLimit(long contactlessLimit) {
        this.contactlessLimit = contactlessLimit;
    }

    /**
     * Gets kernel identifier.
     *
     * @return the kernel identifier
     * @see #kernelIdentifier
     */
    public String getKernelIdentifier() {
        return kernelIdentifier;
    }

    /**
     * Sets kernel identifier.
     *
     * @param kernelIdentifier the kernel identifier
     * @see #kernelIdentifier
     */
    public void setKernelIdentifier(String kernelIdentifier) {
        // This replaces the default "FF"; passing null clears the value and does not restore the
        // default.
        this.kernelIdentifier = kernelIdentifier;
    }

    /**
     * Gets entry mode.
     *
     * @return the entry mode
     * @see #entryMode
     */
    public AidEntryMode getEntryMode() {
        return entryMode;
    }

    /**
     * Sets entry mode.
     *
     * @param entryMode the entry mode
     * @see #entryMode
     */
    public void setEntryMode(AidEntryMode entryMode) {
        // Null is stored as given and does not fall back to AID_ENTRY_CONTACT_CONTACTLESS.
        this.entryMode = entryMode;
    }

    /**
     * Gets display label.
     *
     * @return the display label
     * @see #displayName
     */
    public String getDisplayLabel() {
        // Alias of getDisplayName(); both read the same field.
        return displayName;
    }

    /**
     * Sets display label.
     *
     * @param displayLabel the display label
     * @see #displayName
     */
    public void setDisplayLabel(String displayLabel) {
        // Writes displayName, so it also overwrites any value set through setDisplayName().
        this.displayName = displayLabel;
    }

    public int getAsi() {
        return asi;
    }

    public void setAsi(int asi) {
        this.asi = asi;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDdol() {
        return ddol;
    }

    public void setDdol(String ddol) {
        this.ddol = ddol;
    }

    public int getRiskFlag() {
        return riskFlag;
    }

    public void setRiskFlag(int riskFlag) {
        this.riskFlag = riskFlag;
    }

    public long getCvmLimit() {
        return cvmLimit;
    }

    public void setCvmLimit(long cvmLimit) {
        this.cvmLimit = cvmLimit;
    }

    public long getOfflineLimit() {
        return offlineLimit;
    }

    public void setOfflineLimit(long offlineLimit) {
        this.offlineLimit = offlineLimit;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
