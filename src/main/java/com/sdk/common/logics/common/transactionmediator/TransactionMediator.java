/*
 * Declares how to build launchable operations and how to read a result Intent back into a
 * Response. The operations are lookup, void or refund by receipt, balance or reconciliation by
 * token, and log or report by transaction number, each returned as an AsapExecutor.Initable to
 * start later.
 */
package com.sdk.common.logics.common.transactionmediator;

import android.content.Intent;

import com.sdk.common.cashbox.response.Response;
import com.sdk.common.logics.sdk.AsapExecutor;

public interface TransactionMediator {
    AsapExecutor.Initable initLookup(String transactionId, String hash, String signature);
    AsapExecutor.Initable initVoidByReceipt (String transactionId, String amount, String receipt, String hash);
    AsapExecutor.Initable initRefundByReceipt(String transactionId, String amount, String receipt, String hash);
    AsapExecutor.Initable initBalanceByToken(String transactionId, String token);
    AsapExecutor.Initable initReconciliationByToken(String token);
    AsapExecutor.Initable initLogByTrx(String trxNumber);
    AsapExecutor.Initable initReportByTrx(String trxNumber, int commandMode);

    Response parseResponse(Intent intent);
}
