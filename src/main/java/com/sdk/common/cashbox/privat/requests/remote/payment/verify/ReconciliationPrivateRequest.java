package com.sdk.common.cashbox.privat.requests.remote.payment.verify;

import com.sdk.common.cashbox.privat.requests.remote.ReceiptRequest;

import app.cardterminal.data.TransactionType;

/**
 * Verify: the reconciliation (end of day) with the processing server.
 */
public class ReconciliationPrivateRequest extends ReceiptRequest {
    @Override
    protected TransactionType getTransactionType() {
        return TransactionType.RECONCILIATION;
    }
}
