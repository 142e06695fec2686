package com.sdk.common.cashbox.privat.requests.remote.info;

import com.sdk.common.cashbox.privat.requests.remote.ReceiptRequest;

import app.cardterminal.data.TransactionType;

/**
 * VerifyCopy: the copy of the last operation's receipt, read from the log.
 */
public class MerchantInfoRequest extends ReceiptRequest {
    @Override
    protected TransactionType getTransactionType() {
        return TransactionType.LOG;
    }
}
