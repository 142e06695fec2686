/*
 * Satisfies TransactionMediator with methods that each log an error under the tag "a" and return
 * null. No Initable or Response is ever built and no argument is read, so every caller must check
 * for null before using a result.
 */
package sdk.transaction;

import android.content.Intent;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.cashbox.response.Response;
import com.sdk.common.logics.common.transactionmediator.TransactionMediator;
import com.sdk.common.logics.sdk.AsapExecutor;

public class TransactionStub implements TransactionMediator {
    private static final String TAG = "a";

    @Override
    public Response parseResponse(Intent intent) {
        // Returns null for every intent without reading it.
        Logger.instance().e(TAG, "parseResponse is not implemented");
        return null;
    }

    @Override
    public AsapExecutor.Initable initLookup(String amount, String currency, String token) {
        // amount, currency and token are ignored; nothing is validated or sent.
        Logger.instance().e(TAG, "sale is not implemented");
        return null;
    }

    @Override
    public AsapExecutor.Initable initRefundByReceipt(String amount, String currency, String trxNum, String token) {
        Logger.instance().e(TAG, "cancel is not implemented");
        return null;
    }

    @Override
    public AsapExecutor.Initable initVoidByReceipt(String amount, String currency, String trxNum, String token) {
        Logger.instance().e(TAG, "refund is not implemented");
        return null;
    }

    @Override
    public AsapExecutor.Initable initBalanceByToken(String currency, String token) {
        Logger.instance().e(TAG, "balance is not implemented");
        // Returns null rather than any balance object.
        return null;
    }

    @Override
    public AsapExecutor.Initable initReconciliationByToken(String token) {
        Logger.instance().e(TAG, "reconciliation is not implemented");
        return null;
    }

    @Override
    public AsapExecutor.Initable initLogByTrx(String trxNumber) {
        Logger.instance().e(TAG, "log is not implemented");
        return null;
    }

    @Override
    public AsapExecutor.Initable initReportByTrx(String trxNumber, int commandMode) {
        // commandMode is ignored, like every other argument in this class.
        Logger.instance().e(TAG, "report is not implemented");
        return null;
    }
}
