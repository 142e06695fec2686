package com.sdk.common.cashbox.privat.requests.remote.payment;

import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.requests.remote.RemoteRequest;
import com.sdk.common.cashbox.privat.responses.WithdrawalResponse;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;

import app.cardterminal.data.TransactionType;

/**
 * Withdrawal (whole or partly): voids the transaction of the given invoice number; a partly
 * withdrawal also names the amount.
 */
public class VoidRequest extends RemoteRequest<PaymentParams> {

    @Override
    public boolean isSupported() {
        return getParams() != null && !isEmpty(getParams().getInvoiceNumber());
    }

    @Override
    public String getFieldName() {
        return isSupported() ? "" : "invoiceNumber";
    }

    @Override
    protected EcrCommand toCommand() {
        return EcrCommand.builder()
                .setAmount(isEmpty(getParams().getAmount()) ? null : parseAmount(getParams().getAmount()))
                .setOperation(TransactionType.VOID.getCode())
                .setTransactionType(TransactionType.VOID)
                .setReceiptNum(getParams().getInvoiceNumber())
                .setMerchantId(getParams().getMerchantId())
                .build();
    }

    @Override
    protected BaseModel buildParams(EcrResult ecrResult) {
        return WithdrawalResponse.WithdrawalData.builder()
                .withAmount(formatAmount(ecrResult.getAmount()))
                .withApprovalCode(valueOrEmpty(ecrResult.getApprovalCode()))
                .withCardExpiryDate(valueOrEmpty(ecrResult.getExpDate()))
                .withCardHolderName(valueOrEmpty(ecrResult.getCardHolderName()))
                .withDate(valueOrEmpty(ecrResult.getHostTime()))
                .withInvoiceNumber(valueOrEmpty(ecrResult.getInvoice()))
                .withIssuerName(valueOrEmpty(ecrResult.getIssuerName()))
                .withMerchant(valueOrEmpty(ecrResult.getMid()))
                .withPan(valueOrEmpty(ecrResult.getPanMasked()))
                .withPosEntryMode(valueOrEmpty(ecrResult.getEntryMode()))
                .withProcessingCode(valueOrEmpty(ecrResult.getTrxCode()))
                .withReceipt(valueOrEmpty(ecrResult.getReceipt()))
                .withResponseCode(valueOrEmpty(ecrResult.getRespCode()))
                .withRrn(valueOrEmpty(ecrResult.getRrn()))
                .withTerminalId(valueOrEmpty(ecrResult.getTid()))
                .withTxnType(String.valueOf(TransactionType.VOID.getCode()))
                .withPaymentSystem(ecrResult.getPaymentSystem())
                .build();
    }
}
