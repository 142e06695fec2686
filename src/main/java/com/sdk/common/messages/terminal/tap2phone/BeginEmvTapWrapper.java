/*
 * Creates a BeginEmvTransactionMessage once, from EMV result strings, and keeps it so that callers
 * can set its error code afterwards and then take the same instance.
 */
package com.sdk.common.messages.terminal.tap2phone;

import com.sdk.common.messages.terminal.BeginEmvTransactionMessage;

public class BeginEmvTapWrapper {

    private BeginEmvTransactionMessage message;

    public BeginEmvTapWrapper(String AC1, String ATC, String CID1, String CVMRes, String issuerAppData,
                              String RND, String termCaps, String termType, String trxDate,
                              String TSI, String TVR, String termCountry, String trxTime,
                              String pinBlock, String KSN, String KVR, String CDAR,
                              String amountOther, String respCode) {
        // The nineteen arguments are passed through in their given order, and the message
        // constructor's final argument is always null.
        this.message = new BeginEmvTransactionMessage(AC1, ATC, CID1, CVMRes, issuerAppData,
                RND, termCaps, termType, trxDate, TSI, TVR, termCountry, trxTime, pinBlock, KSN, KVR,
                CDAR, amountOther, respCode, null);
    }

    public void applyErrorCode(String errorCode) {
        message.setErrorCode(errorCode);
    }

    public BeginEmvTransactionMessage getMessage() {
        return message;
    }

}
