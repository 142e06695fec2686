package com.sdk.common.cashbox.privat.requests.remote.payment.verify;

import com.sdk.common.cashbox.privat.requests.remote.ReceiptRequest;

import app.cardterminal.data.TransactionType;

/**
 * Audit: the report of the operations since the last reconciliation.
 */
public class VerifyPrivateRequest extends ReceiptRequest {
    @Override
    protected TransactionType getTransactionType() {
        return TransactionType.REPORT;
    }
}
