package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 卡扩展数据
 */
public class CardExtData {

    /**
     * IC data
     */
    protected String icData;
    /**
     * pin block
     */
    protected String pinBlock;
    /**
     * cardholder verification data
     */
    protected String cvmData;
    /**
     * issuer data
     */
    protected String issuerData;
    /**
     * ATC value
     */
    protected String atcValue;
    /**
     * unpredictable data
     */
    protected String unpredictable;
    /**
     * cryptogram
     */
    protected String cryptogram;
    /**
     * TVR value
     */
    protected String tvrValue;
    /**
     * extension bytes
     */
    protected byte[] extBytes;

    /**
     * Gets ic data.
     *
     * @return the ic data
     * @see #icData
     */
    public String getIcData() {
        // Read-only from outside: there are no setters, fields come from same-package code or
        // subclasses, and all default to null.
        return icData;
    }

    /**
     * Gets pin block.
     *
     * @return the pin block
     * @see #pinBlock
     */
    public String getPinBlock() {
        return pinBlock;
    }

    /**
     * Gets cvm data.
     *
     * @return the cvm data
     * @see #cvmData
     */
    public String getCvmData() {
        return cvmData;
    }

    /**
     * Gets issuer data.
     *
     * @return the issuer data
     * @see #issuerData
     */
    public String getIssuerData() {
        return issuerData;
    }

    /**
     * Gets atc value.
     *
     * @return the atc value
     * @see #atcValue
     */
    public String getAtcValue() {
        // ATC, unpredictable number, cryptogram and TVR are separate strings; nothing here checks
        // that they belong to the same transaction.
        return atcValue;
    }

    /**
     * Gets unpredictable.
     *
     * @return the unpredictable
     * @see #unpredictable
     */
    public String getUnpredictable() {
        return unpredictable;
    }

    /**
     * Gets cryptogram.
     *
     * @return the cryptogram
     * @see #cryptogram
     */
    public String getCryptogram() {
        return cryptogram;
    }

    /**
     * Gets tvr value.
     *
     * @return the tvr value
     * @see #tvrValue
     */
    public String getTvrValue() {
        return tvrValue;
    }

    /**
     * Gets ext bytes.
     *
     * @return the ext bytes
     * @see #extBytes
     */
    public byte[] getExtBytes() {
        // Returns extBytes by reference, not a copy.
        return extBytes;
    }

}
