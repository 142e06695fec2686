package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 卡片信息。
 */
public class CardInfo2 {
    /**
     * The Card number.
     */
    private String cardNumber;
    /**
     * The Card format.
     */
    private int cardFormat;
    /**
     * The Slot number.
     */
    private int slotNumber;
    /**
     * The Retry count.
     */
    private int retryCount;
    /**
     * The track 2 data.
     */
    private String track2Data;
    /**
     * The track 3 data.
     */
    private String track3Data;
    /**
     * The Holder name.
     */
    private String holderName;
	/**
	 * The Expiry date.
	 */
	private String expiryDate;


	/**
	 * Gets card number.
	 *
	 * @return the card number
	 * @see #cardNumber
	 */
	public String getCardNumber() {
		// This is the emv package CardInfo2. The callbacks and getReaderParam() use the class of
		// the same name from device.reader, so imports must choose the right one.
		return cardNumber;
	}

	/**
	 * Sets card number.
	 *
	 * @param cardNumber the card number
	 * @see #cardNumber
	 */
	public void setCardNumber(String cardNumber) {
		// Stored as given with no format check; null is allowed.
		this.cardNumber = cardNumber;
	}

	/**
	 * Gets card format.
	 *
	 * @return the card format
	 * @see #cardFormat
	 */
	public int getCardFormat() {
		// Int fields default to 0, which cannot be told apart from an explicit 0.
		return cardFormat;
	}

	/**
	 * Sets card format.
	 *
	 * @param cardFormat the card format
	 * @see #cardFormat
	 */
	public void setCardFormat(int cardFormat) {
		this.cardFormat = cardFormat;
	}

	/**
	 * Gets slot number.
	 *
	 * @return the slot number
	 * @see #slotNumber
	 */
	public int getSlotNumber() {
		return slotNumber;
	}

	/**
	 * Sets slot number.
	 *
	 * @param slotNumber the slot number
	 * @see #slotNumber
	 */
	public void setSlotNumber(int slotNumber) {
		this.slotNumber = slotNumber;
	}

	/**
	 * Gets retry count.
	 *
	 * @return the retry count
	 * @see #retryCount
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * Sets retry count.
	 *
	 * @param retryCount the retry count
	 * @see #retryCount
	 */
	public void setRetryCount(int retryCount) {
		// Stored as given; nothing in this class decrements or bounds it.
		this.retryCount = retryCount;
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
	 * Sets track 2 data.
	 *
	 * @param track2Data the track 2 data
	 * @see #track2Data
	 */
	public void setTrack2Data(String track2Data) {
		// Track data, holder name and expiry date are free-form strings; no length or format check
		// is made.
		this.track2Data = track2Data;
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
	 * Sets track 3 data.
	 *
	 * @param track3Data the track 3 data
	 * @see #track3Data
	 */
	public void setTrack3Data(String track3Data) {
		this.track3Data = track3Data;
	}

	/**
	 * Gets holder name.
	 *
	 * @return the holder name
	 * @see #holderName
	 */
	public String getHolderName() {
		return holderName;
	}

	/**
	 * Sets holder name.
	 *
	 * @param holderName the holder name
	 * @see #holderName
	 */
	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	/**
	 * Gets expiry date.
	 *
	 * @return the expiry date
	 * @see #expiryDate
	 */
	public String getExpiryDate() {
		return expiryDate;
	}

	/**
	 * Sets expiry date.
	 *
	 * @param expiryDate the expiry date
	 * @see #expiryDate
	 */
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

}
