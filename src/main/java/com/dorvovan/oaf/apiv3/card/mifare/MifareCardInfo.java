/*
 * Mutable bean collecting a card's uid, atqa and ats bytes, sak and card type bytes, key
 * algorithm, and authenticated and writable flags; MifareCardOperations.fillCardInfo takes one as
 * its argument.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class MifareCardInfo {
    /**
     * The setters store byte arrays by reference; none is copied or length-checked.
     */
    private byte[] uid;
    private byte[] atqa;
    private byte[] ats;
    private byte sak;
    private byte cardType;
    /**
     * Starts null, and the two flags start false, until set.
     */
    private KeyAlgorithm keyAlgorithm;
    private boolean authenticated;
    private boolean writable;

    public byte[] getUid() {
        return this.uid;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }

    public byte[] getAtqa() {
        return this.atqa;
    }

    public void setAtqa(byte[] atqa) {
        this.atqa = atqa;
    }

    public byte[] getAts() {
        return this.ats;
    }

    public void setAts(byte[] ats) {
        this.ats = ats;
    }

    public byte getSak() {
        return this.sak;
    }

    public void setSak(byte sak) {
        this.sak = sak;
    }

    public byte getCardType() {
        return this.cardType;
    }

    /**
     * The parameter is named type but is stored into cardType.
     */
    public void setCardType(byte type) {
        this.cardType = type;
    }

    public KeyAlgorithm getKeyAlgorithm() {
        return this.keyAlgorithm;
    }

    public void setKeyAlgorithm(KeyAlgorithm keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
    }

    public boolean isAuthenticated() {
        return this.authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isWritable() {
        return this.writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }
}
