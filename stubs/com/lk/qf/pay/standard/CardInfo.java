// Stand-in for the card-reader SDK interface "com.lk.qf.pay" (not in the tree, not served by a
// registry): the card-data bean the project's adapter fills.
package com.lk.qf.pay.standard;

public class CardInfo {
    private String cardNo;
    private String track2;
    private String track3;
    private String icData;
    private String cardExp;
    private String panSerial;
    private int cardType;

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setIcData(String icData) {
        this.icData = icData;
    }

    public void setCardExp(String cardExp) {
        this.cardExp = cardExp;
    }

    public void setPanSerial(String panSerial) {
        this.panSerial = panSerial;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
