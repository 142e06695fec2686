/*
 * Holds a report result over the base Response status: two strings for identity and status, an int
 * commandMode and the printData text, each behind a plain getter and setter.
 */
package com.sdk.common.cashbox.response;

public class ReportResponse extends Response {

    private String uniqTrxNumber;
    private String trxStatus;
    private int commandMode;
    private String printData;

    public String getUniqTrxNumber() {
        return uniqTrxNumber;
    }

    public String getTrxStatus() {
        return trxStatus;
    }

    public int getCommandMode() {
        return commandMode;
    }

    public String getPrintData() {
        return printData;
    }

    public void setUniqTrxNumber(final String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    public void setTrxStatus(final String trxStatus) {
        this.trxStatus = trxStatus;
    }

    public void setCommandMode(final int commandMode) {
        this.commandMode = commandMode;
    }

    public void setPrintData(final String printData) {
        this.printData = printData;
    }

    /**
     * Lists only the four own fields through their getters and omits the inherited status, so
     * success and errorReason must be read separately. An unset commandMode shows as
     * commandMode=0.
     */
    @Override
    public String toString() {
        return "ReportResponse(uniqTrxNumber=" + getUniqTrxNumber() + ", trxStatus=" + getTrxStatus() + ", commandMode=" + getCommandMode() + ", printData=" + getPrintData() + ")";
    }
}
