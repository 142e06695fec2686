// Stand-in for the card-data entity of the "com.zfzf.depend" payment SDK (not on any registry):
// what a reader implementation fills for PosManagerDelegate.onGetReadCardInfo.
package com.zfzf.depend.entity;

public class CardInfoEntity {
    private String cardNumber;
    private int cardType;
    private String track1;
    private String track2;
    private String track3;
    private String expDate;
    private String encryptPin;
    private String csn;
    private String ic55Data;
    private String tusn;
    private String encryptedSN;
    private String ksn;
    private String deviceType;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setEncryptPin(String encryptPin) {
        this.encryptPin = encryptPin;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public void setIc55Data(String ic55Data) {
        this.ic55Data = ic55Data;
    }

    public void setTusn(String tusn) {
        this.tusn = tusn;
    }

    public void setEncryptedSN(String encryptedSN) {
        this.encryptedSN = encryptedSN;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
