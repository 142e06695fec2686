package com.mf.mpos.pub.result;

/**
 * The card number (and track data) read for an online request, with the read's status.
 */
public class CardNoResult extends BaseResult {

    /**
     * The status byte of the read, in the order of its codes.
     */
    public enum Status {
        SUCCESS, FAIL, TIMEOUT, CANCEL;

        /**
         * FAIL for a code that names no status.
         */
        public static Status toEnum(byte code) {
            return code >= 0 && code < values().length ? values()[code] : FAIL;
        }
    }

    private Status status;
    private String cardNo;
    private String trackData;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTrackData() {
        return trackData;
    }

    public void setTrackData(String trackData) {
        this.trackData = trackData;
    }
}
