/*
 * Adds respCode and trxStatus strings to the base status, both null until set; printing it uses
 * the inherited toString, which shows the base fields only.
 */
package com.sdk.common.cashbox.response;

public class StatusResponse extends Response {

    private String respCode;
    private String trxStatus;

    public String getRespCode() {
        return respCode;
    }

    public String getTrxStatus() {
        return trxStatus;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
    }
}
