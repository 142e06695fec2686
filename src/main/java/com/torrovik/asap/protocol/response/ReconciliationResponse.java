/*
 * Holds the reply to a ReconciliationRequest as a Response built with the value 59. All seven
 * fields are marked isMandatory = false. The request constructor copies the token and the
 * transaction number. The device, merchant, time, print and debug fields are filled through
 * setters.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.ReconciliationRequest;

public class ReconciliationResponse extends Response {

    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    @ASAPField(fieldCode = 27, format = Format.STR, isMandatory = false)
    private String extDeviceId;

    @ASAPField(fieldCode = 28, format = Format.STR, isMandatory = false)
    private String merchantId;

    @ASAPField(fieldCode = 21, format = Format.STR, isMandatory = false)
    private String extDeviceDateTime;

    /**
     * printData and debugData1 are the two B64 fields; the other five use STR.
     */
    @ASAPField(fieldCode = 90, format = Format.B64, isMandatory = false)
    private String printData;

    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false)
    private String token;

    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false)
    private String debugData1;

    public ReconciliationResponse() {
        super(59);
    }

    /**
     * Copies only the token and the transaction number. This response has no amount or currency
     * fields, so nothing else is taken from the request.
     */
    public ReconciliationResponse(ReconciliationRequest request) {
        super(59);

        // A null request leaves all seven strings null, matching the no-argument constructor.
        if(request == null) return;

        this.token = request.getToken();

        this.uniqTrxNumber = request.getTrxNumber();
    }

    @Override
    public String toString() {
        // Reports the seven fields through their getters in declaration order, printing null for
        // any field not yet set.
        return "ReconciliationResponse(" +
                "uniqTrxNumber=" + getUniqTrxNumber() +
                ", extDeviceId=" + getExtDeviceId() +
                ", merchantId=" + getMerchantId() +
                ", extDeviceDateTime=" + getExtDeviceDateTime() +
                ", printData=" + getPrintData() +
                ", token=" + getToken() +
                ", debugData1=" + getDebugData1() +
                ")";
    }

    public String getUniqTrxNumber() {
        return uniqTrxNumber;
    }

    public String getExtDeviceId() {
        return extDeviceId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getExtDeviceDateTime() {
        return extDeviceDateTime;
    }

    public String getPrintData() {
        return printData;
    }

    public String getToken() {
        return token;
    }

    public String getDebugData1() {
        return debugData1;
    }

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    public void setExtDeviceId(String extDeviceId) {
        this.extDeviceId = extDeviceId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setExtDeviceDateTime(String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }
}
