package com.sdk.common.cashbox.privat.requests.remote.payment.purchase;

import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.requests.remote.RemoteRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.PaymentParams;
import com.sdk.common.cashbox.privat.responses.SaleResponse2;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;

import app.cardterminal.data.TransactionType;

/**
 * Purchase: a sale of the given amount, answered with the sale data of the result.
 */
public class PurchasePrivateRequest extends RemoteRequest<PaymentParams> {

    @Override
    public boolean isSupported() {
        return getParams() != null && !isEmpty(getParams().getAmount());
    }

    @Override
    public String getFieldName() {
        return isSupported() ? "" : "amount";
    }

    @Override
    protected EcrCommand toCommand() {
        return EcrCommand.builder()
                .setAmount(parseAmount(getParams().getAmount()))
                .setOperation(TransactionType.SALE.getCode())
                .setTransactionType(TransactionType.SALE)
                .setMerchantId(getParams().getMerchantId())
                .build();
    }

    @Override
    protected BaseModel buildParams(EcrResult ecrResult) {
        return SaleResponse2.SaleData.builder()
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
                .withTrack1(valueOrEmpty(ecrResult.getTrack1()))
                .withTrack2(valueOrEmpty(ecrResult.getTrack2()))
                .withTxnType(String.valueOf(TransactionType.SALE.getCode()))
                .withPaymentSystem(ecrResult.getPaymentSystem())
                .build();
    }
}
