package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.CardHolderType;
import com.mf.mpos.pub.PosConstants.ProcessResult;

/**
 * What the reader reports of its EMV run: the cardholder document, the account data, the outcome,
 * whether the PIN was bypassed and the offline PIN tries left.
 */
public class EmvProcessResult extends BaseResult {
    private CardHolderType holderType;
    private String certificateNo;
    private String idNumber;
    private String accountData;
    private ProcessResult processResult;
    private byte bypassPin;
    private byte offlinePinTimes;

    public void setHolderType(CardHolderType holderType) {
        this.holderType = holderType;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setAccountData(String accountData) {
        this.accountData = accountData;
    }

    public void setProcessResult(ProcessResult processResult) {
        this.processResult = processResult;
    }

    public void setBypassPin(byte bypassPin) {
        this.bypassPin = bypassPin;
    }

    public void setOfflinePinTimes(byte offlinePinTimes) {
        this.offlinePinTimes = offlinePinTimes;
    }

    public String getSummary() {
        return "holderType=" + holderType + " certificateNo=" + certificateNo + " idNumber=" + idNumber
                + " accountData=" + accountData + " processResult=" + processResult
                + " bypassPin=" + bypassPin + " offlinePinTimes=" + offlinePinTimes;
    }
}
