package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 磁道数据
 */
public class CardTrackData {

    /**
     * track1 data
     */
    protected String track1Data;
    /**
     * track2 data
     */
    protected String track2Data;
    /**
     * track3 data
     */
    protected String track3Data;
    /**
     * card number
     */
    protected String cardNumber;
    /**
     * expiry date
     */
    protected String expiryDate;
    /**
     * service code
     */
    protected String serviceCode;
    /**
     * cardholder name
     */
    protected String cardholderName;
    /**
     * discretionary data
     */
    protected String discretionaryData;
    /**
     * raw track bytes
     */
    protected byte[] rawTrackBytes;

    /**
     * Gets track 1 data.
     *
     * @return the track 1 data
     * @see #track1Data
     */
    public String getTrack1Data() {
        // There are no setters; fields are filled by same-package code or subclasses and are null
        // until then.
        return track1Data;
    }

    /**
     * Gets track 2 data.
     *
     * @return the track 2 data
     * @see #track2Data
     */
    public String getTrack2Data() {
        return track2Data;
    }

    /**
     * Gets track 3 data.
     *
     * @return the track 3 data
     * @see #track3Data
     */
    public String getTrack3Data() {
        return track3Data;
    }

    /**
     * 获取卡号
     *
     * @return the card number
     * @see #cardNumber
     */
    public String getCardNumber() {
        // cardNumber, expiryDate and serviceCode are held separately from the track strings;
        // nothing here keeps them consistent.
        return cardNumber;
    }

    /**
     * 获取失效日期
     *
     * @return the expiry date
     * @see #expiryDate
     */
    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * 获取服务码
     *
     * @return the service code
     * @see #serviceCode
     */
    public String getServiceCode() {
        return serviceCode;
    }

    /**
     * 获取持卡人姓名
     *
     * @return the cardholder name
     * @see #cardholderName
     */
    public String getCardholderName() {
        return cardholderName;
    }

    /**
     * Gets discretionary data.
     *
     * @return the discretionary data
     * @see #discretionaryData
     */
    public String getDiscretionaryData() {
        return discretionaryData;
    }

    /**
     * Gets raw track bytes.
     *
     * @return the raw track bytes
     * @see #rawTrackBytes
     */
    public byte[] getRawTrackBytes() {
        // Returns the array itself, so changes by the caller alter this object.
        return rawTrackBytes;
    }

}
