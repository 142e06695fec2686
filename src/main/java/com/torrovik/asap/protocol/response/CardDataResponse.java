/*
 * Holds the reply to a CardDataRequest as a Response built with the value 30. Each field carries
 * an ASAPField code and Format. When a request is given, amount, currency and the transaction
 * number are copied from it. The card fields readType, pan and panHash are filled afterwards
 * through setters.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.CardDataRequest;

public class CardDataResponse extends Response {

    @ASAPField(fieldCode = 0, format = Format.INT)
    private long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private int currency;

    @ASAPField(fieldCode = 8, format = Format.INT)
    private int readType;

    @ASAPField(fieldCode = 10, format = Format.STR)
    private String pan;

    @ASAPField(fieldCode = 11, format = Format.STR)
    private String panHash;

    /**
     * Optional field 26 receives the value the request constructor reads from getTrxNumber, so a
     * response built from a request already has it set.
     */
    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    /**
     * Field 2000 is the only B64 field here and is marked optional, unlike the INT and STR fields
     * above it.
     */
    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false)
    private String debugData1;

    public CardDataResponse() {
        super(30);
    }

    /**
     * Copies only amount, currency and the transaction number. readType, pan and panHash stay at 0
     * or null until their setters run.
     */
    public CardDataResponse(CardDataRequest request) {
        super(30);

        // A null request gives the same state as the no-argument constructor, with every field at
        // its Java default.
        if(request == null) return;

        this.amount = request.getAmount();
        this.currency = request.getCurrency();

        this.uniqTrxNumber = request.getTrxNumber();
    }

    @Override
    public String toString() {
        // Lists all seven annotated fields through their getters in declaration order; null
        // strings print as the text null.
        return "CardDataResponse(" +
                "amount=" + getAmount() +
                ", currency=" + getCurrency() +
                ", readType=" + getReadType() +
                ", pan=" + getPan() +
                ", panHash=" + getPanHash() +
                ", uniqTrxNumber=" + getUniqTrxNumber() +
                ", debugData1=" + getDebugData1() +
                ")";
    }

    public long getAmount() {
        return amount;
    }

    public int getCurrency() {
        return currency;
    }

    public int getReadType() {
        return readType;
    }

    public String getPan() {
        return pan;
    }

    public String getPanHash() {
        return panHash;
    }

    public String getUniqTrxNumber() {
        return uniqTrxNumber;
    }

    public String getDebugData1() {
        return debugData1;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPanHash(String panHash) {
        this.panHash = panHash;
    }

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }
}
