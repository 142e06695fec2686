package com.sdk.common.cashbox.privat.requests.remote;

import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.requests.remote.payment.PaymentParams;
import com.sdk.common.cashbox.privat.responses.ReceiptResponse;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;

import app.cardterminal.data.TransactionType;

/**
 * Requests answered with the receipt of one operation without an amount (reconciliation, report,
 * log copy).
 */
public abstract class ReceiptRequest extends RemoteRequest<PaymentParams> {

    protected abstract TransactionType getTransactionType();

    @Override
    protected EcrCommand toCommand() {
        return EcrCommand.builder()
                .setOperation(getTransactionType().getCode())
                .setTransactionType(getTransactionType())
                .setMerchantId(getParams() == null ? null : getParams().getMerchantId())
                .build();
    }

    @Override
    protected BaseModel buildParams(EcrResult ecrResult) {
        return ReceiptResponse.ReceiptData.builder()
                .withReceipt(valueOrEmpty(ecrResult.getReceipt()))
                .withResponseCode(valueOrEmpty(ecrResult.getRespCode()))
                .withPaymentSystem(ecrResult.getPaymentSystem())
                .build();
    }
}
