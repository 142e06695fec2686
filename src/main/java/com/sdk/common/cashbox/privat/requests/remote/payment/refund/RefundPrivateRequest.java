package com.sdk.common.cashbox.privat.requests.remote.payment.refund;

import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.requests.remote.RemoteRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.PaymentParams;
import com.sdk.common.cashbox.privat.responses.TransactionResponse;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;

import app.cardterminal.data.TransactionType;

/**
 * Refund of the given amount against the original transaction's RRN.
 */
public class RefundPrivateRequest extends RemoteRequest<PaymentParams> {

    @Override
    public boolean isSupported() {
        return getParams() != null && !isEmpty(getParams().getAmount()) && !isEmpty(getParams().getRrn());
    }

    @Override
    public String getFieldName() {
        if (getParams() == null || isEmpty(getParams().getAmount())) {
            return "amount";
        }
        if (isEmpty(getParams().getRrn())) {
            return "rrn";
        }
        return "";
    }

    @Override
    protected EcrCommand toCommand() {
        return EcrCommand.builder()
                .setAmount(parseAmount(getParams().getAmount()))
                .setOperation(TransactionType.REFUND.getCode())
                .setTransactionType(TransactionType.REFUND)
                .setRrn(getParams().getRrn())
                .setMerchantId(getParams().getMerchantId())
                .build();
    }

    @Override
    protected BaseModel buildParams(EcrResult ecrResult) {
        return TransactionResponse.TransactionResponseParams.builder()
                .amount(formatAmount(ecrResult.getAmount()))
                .approvalCode(valueOrEmpty(ecrResult.getApprovalCode()))
                .cardExpiryDate(valueOrEmpty(ecrResult.getExpDate()))
                .cardHolderName(valueOrEmpty(ecrResult.getCardHolderName()))
                .date(valueOrEmpty(ecrResult.getHostTime()))
                .invoiceNumber(valueOrEmpty(ecrResult.getInvoice()))
                .issuerName(valueOrEmpty(ecrResult.getIssuerName()))
                .merchant(valueOrEmpty(ecrResult.getMid()))
                .pan(valueOrEmpty(ecrResult.getPanMasked()))
                .posEntryMode(valueOrEmpty(ecrResult.getEntryMode()))
                .processingCode(valueOrEmpty(ecrResult.getTrxCode()))
                .receipt(valueOrEmpty(ecrResult.getReceipt()))
                .responseCode(valueOrEmpty(ecrResult.getRespCode()))
                .rrn(valueOrEmpty(ecrResult.getRrn()))
                .terminalId(valueOrEmpty(ecrResult.getTid()))
                .signVerif(valueOrEmpty(ecrResult.getSignVerify()))
                .txnType(String.valueOf(TransactionType.REFUND.getCode()))
                .build();
    }
}
