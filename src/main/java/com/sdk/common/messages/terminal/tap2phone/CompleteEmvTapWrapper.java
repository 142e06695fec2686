/*
 * Builds a CompleteEmvTransactionMessage from five EMV result strings and leaves its last three
 * constructor arguments null. The caller may set the error code before taking the message.
 */
package com.sdk.common.messages.terminal.tap2phone;

import com.sdk.common.messages.terminal.CompleteEmvTransactionMessage;

public class CompleteEmvTapWrapper {

    private CompleteEmvTransactionMessage message;

    public CompleteEmvTapWrapper(String CID2, String AC2, String TVR, String TSI, String scriptRes) {
        this.message = new CompleteEmvTransactionMessage(CID2, AC2, TVR, TSI, scriptRes,
                null, null, null);
    }

    public void applyErrorCode(String errorCode) {
        message.setErrorCode(errorCode);
    }

    public CompleteEmvTransactionMessage getMessage() {
        return message;
    }

}
