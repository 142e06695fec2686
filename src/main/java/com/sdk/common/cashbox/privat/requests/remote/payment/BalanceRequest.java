package com.sdk.common.cashbox.privat.requests.remote.payment;

import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.requests.remote.RemoteRequest;
import com.sdk.common.cashbox.privat.responses.BalanceCheckResponse;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;

import app.cardterminal.data.TransactionType;

/**
 * GetBalance: the card's balance, answered in major units.
 */
public class BalanceRequest extends RemoteRequest<PaymentParams> {

    @Override
    protected EcrCommand toCommand() {
        return EcrCommand.builder()
                .setOperation(TransactionType.BALANCE.getCode())
                .setTransactionType(TransactionType.BALANCE)
                .setMerchantId(getParams() == null ? null : getParams().getMerchantId())
                .build();
    }

    @Override
    protected BaseModel buildParams(EcrResult ecrResult) {
        return BalanceCheckResponse.BalanceCheckResponseParams.builder()
                .balance(formatAmount(ecrResult.getAmount()))
                .code(ecrResult.isSuccess() ? "00" : "")
                .responseCode(valueOrEmpty(ecrResult.getRespCode()))
                .paymentSystem(ecrResult.getPaymentSystem())
                .build();
    }
}
