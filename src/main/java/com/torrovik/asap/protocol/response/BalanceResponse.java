/*
 * Holds the fields of a response that is either built from a BalanceRequest or filled through
 * setters, and both constructors pass 13 to Response. The request-based constructor copies
 * currency, token and the request's trxNumber. amount is not copied and stays 0 until setAmount is
 * called. extDeviceDateTime, printData and debugData1 stay null. Only amount and currency omit
 * isMandatory = false.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.BalanceRequest;

public class BalanceResponse extends Response {

    @ASAPField(fieldCode = 0, format = Format.INT)
    private long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private int currency;

    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false)
    private String token;

    @ASAPField(fieldCode = 21, format = Format.STR, isMandatory = false)
    private String extDeviceDateTime;

    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    @ASAPField(fieldCode = 90, format = Format.B64, isMandatory = false)
    private String printData;

    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false)
    private String debugData1;


    public BalanceResponse() {
        super(13);
    }

    public BalanceResponse(BalanceRequest request) {
        // Runs before the null check, so even a null request yields an object that has passed 13
        // to Response.
        super(13);
        // A null request is accepted: all fields keep their defaults, 0 for the numbers and null
        // for the strings.
        if (request == null)
            return;

        // amount is skipped here, unlike the other response constructors, so it remains 0.
        this.currency = request.getCurrency();
        this.token = request.getToken();
        // The request's trxNumber is stored under uniqTrxNumber, the field with code 26.
        this.uniqTrxNumber = request.getTrxNumber();
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, each read through its getter.
        return "BalanceResponse(amount="
            + this.getAmount()
            + ", currency="
            + this.getCurrency()
            + ", token="
            + this.getToken()
            + ", extDeviceDateTime="
            + this.getExtDeviceDateTime()
            + ", uniqTrxNumber="
            + this.getUniqTrxNumber()
            + ", printData="
            + this.getPrintData()
            + ", debugData1="
            + this.getDebugData1()
            + ")";
    }

    public long getAmount() {
        return this.amount;
    }

    public int getCurrency() {
        return this.currency;
    }

    public String getToken() {
        return this.token;
    }

    public String getExtDeviceDateTime() {
        return this.extDeviceDateTime;
    }

    public String getUniqTrxNumber() {
        return this.uniqTrxNumber;
    }

    public String getPrintData() {
        return this.printData;
    }

    public String getDebugData1() {
        return this.debugData1;
    }

    /**
     * No constructor assigns amount, so within this class only this setter changes it from 0.
     */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtDeviceDateTime(String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }
}
