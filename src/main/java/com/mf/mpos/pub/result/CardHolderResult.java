package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.CardHolderType;

/**
 * The cardholder document read from the card: its type and number.
 */
public class CardHolderResult extends BaseResult {
    private CardHolderType holderType;
    private String certificateType;
    private String certificateNo;

    public CardHolderType getHolderType() {
        return holderType;
    }

    public void setHolderType(CardHolderType holderType) {
        this.holderType = holderType;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }
}
