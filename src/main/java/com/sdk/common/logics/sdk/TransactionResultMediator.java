/*
 * Connects the payment activity to the caller's ActionResult. The init methods parse the string
 * amount and currency, start the matching operation through AriaPaymentActivity, and call
 * onSuccess or onFail depending on whether an Initable came back. The parseResponse method turns a
 * result Intent into the Response subclass for its operation type, filling fields from the
 * "response" bundle and then the shared success and error reason fields, and it reports onFail
 * when nothing could be built. The single actionResult field receives every notification, so each
 * call produces one callback unless an exception is thrown first.
 */
package com.sdk.common.logics.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.sdk.common.cashbox.response.BalanceResponse;
import com.sdk.common.cashbox.response.CardDataResponse;
import com.sdk.common.cashbox.response.ErrorReason;
import com.sdk.common.cashbox.response.LogResponse;
import com.sdk.common.cashbox.response.ReconciliationResponse;
import com.sdk.common.cashbox.response.RefundResponse;
import com.sdk.common.cashbox.response.ReportResponse;
import com.sdk.common.cashbox.response.Response;
import com.sdk.common.cashbox.response.SaleResponse;
import com.sdk.common.cashbox.response.StatusResponse;
import com.sdk.common.cashbox.response.VoidResponse;
import com.sdk.common.logics.common.staterouter.ActionResult;
import com.sdk.common.logics.common.transactionmediator.TransactionMediator;

public class TransactionResultMediator implements TransactionMediator {

    private static final String TAG = "f";

    private final ActionResult actionResult;

    public TransactionResultMediator(ActionResult actionResult) {
        this.actionResult = actionResult;
    }

    @Override
    public Response parseResponse(Intent intent) {
        Response response = readResponse(intent);

        // A null here covers a null intent, missing extras, a missing "response" bundle and an
        // operation type with no response class. All of these count as failure, and the null is
        // still returned to the caller.
        if (response == null) {
            actionResult.onFail();
        } else {
            actionResult.onSuccess();
        }

        return response;

    }
    @Override
    public AsapExecutor.Initable initLookup(
            String amount,
            String currency,
            String token
    ) {
        // The amount is parsed as a long and the currency as an int, so "1050" and "12" become
        // 1050L and 12. "10.50" throws NumberFormatException before notifyResult, so no
        // ActionResult callback fires.
        return notifyResult(AriaPaymentActivity.initSale(
                Long.parseLong(amount),
                Integer.parseInt(currency),
                token
        ));
    }

    @Override
    public AsapExecutor.Initable initRefundByReceipt(
            String amount,
            String currency,
            String trxNum,
            String token
    ) {
        // Same parsing as the sale call; the receipt number is passed through as a string without
        // checks.
        return notifyResult(AriaPaymentActivity.initRefund(
                Long.parseLong(amount),
                Integer.parseInt(currency),
                trxNum,
                token
        ));
    }

    @Override
    public AsapExecutor.Initable initVoidByReceipt(
            String amount,
            String currency,
            String trxNum,
            String token
    ) {
        // Same parameter list as initRefundByReceipt but calls initVoid instead of initRefund. The two calls must
        // stay different.
        return notifyResult(AriaPaymentActivity.initVoid(
                Long.parseLong(amount),
                Integer.parseInt(currency),
                trxNum,
                token
        ));
    }

    @Override
    public AsapExecutor.Initable initBalanceByToken(
            String currency,
            String token
    ) {
        // Only the currency is parsed here, so a non-numeric currency throws before any callback.
        return notifyResult(AriaPaymentActivity.initBalance(
                Integer.parseInt(currency),
                token
        ));
    }

    @Override
    public AsapExecutor.Initable initReconciliationByToken(String token) {
        // Nothing is parsed, so the callback depends only on whether initReconciliation returns an
        // Initable.
        return notifyResult(AriaPaymentActivity.initReconciliation(token));
    }

    @Override
    public AsapExecutor.Initable initLogByTrx(String trxNumber) {
        return notifyResult(AriaPaymentActivity.initLog(trxNumber));
    }

    @Override
    public AsapExecutor.Initable initReportByTrx(
            String trxNumber,
            int commandMode
    ) {
        // The trx number and commandMode are passed through unchanged, with no parsing in this
        // method.
        return notifyResult(AriaPaymentActivity.initReport(trxNumber, commandMode));
    }

    private Response readResponse(Intent data) {
        // A null intent and an intent without extras both give null before any key is read,
        // because the operation type comes from the extras below.
        if (data == null || data.getExtras() == null) {
            return null;
        }

        // The payload fields live in a nested bundle under "response"; without it there is nothing
        // to build from.
        Bundle bundle = data.getBundleExtra("response");

        if (bundle == null) {
            return null;
        }

        // The operation type is read from the outer extras, not from the nested bundle, and cast
        // to OperationType. If the key is absent, the value is null and buildResponse returns
        // null.
        Response response = buildResponse(
                (AsapExecutor.OperationType) data.getExtras().get("operation"),
                bundle
        );

        // Common fields are set only on a built response, so a null never reaches setCommonFields.
        if (response != null) {
            setCommonFields(response, bundle);
        }

        return response;
    }

    /**
     * A non-null Initable means onSuccess and a null one means onFail; the Initable is returned
     * unchanged either way.
     */
    private AsapExecutor.Initable notifyResult(AsapExecutor.Initable initable) {
        if (initable != null) {
            actionResult.onSuccess();
        } else {
            actionResult.onFail();
        }

        return initable;
    }

    /**
     * Each operation reads only its own keys. A missing numeric key reads as 0 and a missing
     * string as null, because those are the Bundle defaults. A null or unhandled operType (PAYMENT,
     * which has no response class here) gives null.
     */
    private Response buildResponse(AsapExecutor.OperationType operType, Bundle bundle) {
        Response response = null;

        // SALE reads the widest key set. Besides amounts and codes it takes readType, pan,
        // authCode, refNumber and hostDateTime, none of which VOID or REFUND read.
        if (AsapExecutor.OperationType.SALE == operType) {
            SaleResponse saleResponse = new SaleResponse();

            saleResponse.setAmount(bundle.getLong("amount"));
            saleResponse.setCurrency(bundle.getInt("currency"));
            saleResponse.setReadType(bundle.getInt("readType"));
            saleResponse.setOpCode(bundle.getInt("operationCode"));
            saleResponse.setPan(bundle.getString("pan"));
            saleResponse.setRespCode(bundle.getString("respCode"));
            saleResponse.setAuthCode(bundle.getString("authCode"));
            saleResponse.setTrxStatus(bundle.getString("trxStatus"));
            saleResponse.setRefNumber(bundle.getString("refNumber"));
            saleResponse.setPrintData(bundle.getString("printData"));
            saleResponse.setMerchantId(bundle.getString("merchantId"));
            saleResponse.setExtDeviceId(bundle.getString("extDeviceId"));
            saleResponse.setHostDateTime(bundle.getString("hostDateTime"));
            saleResponse.setUniqTrxNumber(bundle.getString("uniqTrxNumber"));
            saleResponse.setExtDeviceDateTime(bundle.getString("extDeviceDateTime"));

            response = saleResponse;
        } else if (AsapExecutor.OperationType.VOID == operType) {
            VoidResponse voidResponse = new VoidResponse();

            voidResponse.setAmount(bundle.getLong("amount"));
            voidResponse.setCurrency(bundle.getInt("currency"));
            voidResponse.setOpCode(bundle.getInt("operationCode"));
            voidResponse.setRespCode(bundle.getString("respCode"));
            voidResponse.setTrxStatus(bundle.getString("trxStatus"));
            voidResponse.setPrintData(bundle.getString("printData"));
            voidResponse.setMerchantId(bundle.getString("merchantId"));
            voidResponse.setExtDeviceId(bundle.getString("extDeviceId"));
            voidResponse.setUniqTrxNumber(bundle.getString("uniqTrxNumber"));
            voidResponse.setExtDeviceDateTime(bundle.getString("extDeviceDateTime"));

            response = voidResponse;
        } else if (AsapExecutor.OperationType.REFUND == operType) {
            RefundResponse refundResponse = new RefundResponse();

            refundResponse.setAmount(bundle.getLong("amount"));
            refundResponse.setCurrency(bundle.getInt("currency"));
            refundResponse.setOpCode(bundle.getInt("operationCode"));
            refundResponse.setRespCode(bundle.getString("respCode"));
            refundResponse.setTrxStatus(bundle.getString("trxStatus"));
            refundResponse.setPrintData(bundle.getString("printData"));
            refundResponse.setMerchantId(bundle.getString("merchantId"));
            refundResponse.setExtDeviceId(bundle.getString("extDeviceId"));
            refundResponse.setUniqTrxNumber(bundle.getString("uniqTrxNumber"));
            refundResponse.setExtDeviceDateTime(bundle.getString("extDeviceDateTime"));

            response = refundResponse;
        } else if (AsapExecutor.OperationType.BALANCE == operType) {
            BalanceResponse balanceResponse = new BalanceResponse();

            balanceResponse.setAmount(bundle.getLong("amount"));
            balanceResponse.setCurrency(bundle.getInt("currency"));
            balanceResponse.setOpCode(bundle.getInt("operationCode"));
            balanceResponse.setRespCode(bundle.getString("respCode"));
            balanceResponse.setTrxStatus(bundle.getString("trxStatus"));
            balanceResponse.setPrintData(bundle.getString("printData"));
            balanceResponse.setExtDeviceDateTime(bundle.getString("extDeviceDateTime"));

            response = balanceResponse;
        } else if (AsapExecutor.OperationType.RECONCILIATION == operType) {
            ReconciliationResponse reconciliationResponse = new ReconciliationResponse();

            reconciliationResponse.setOpCode(bundle.getInt("operationCode"));
            reconciliationResponse.setRespCode(bundle.getString("respCode"));
            reconciliationResponse.setTrxStatus(bundle.getString("trxStatus"));
            reconciliationResponse.setPrintData(bundle.getString("printData"));
            reconciliationResponse.setMerchantId(bundle.getString("merchantId"));
            reconciliationResponse.setExtDeviceId(bundle.getString("extDeviceId"));
            reconciliationResponse.setUniqTrxNumber(bundle.getString("uniqTrxNumber"));
            reconciliationResponse.setExtDeviceDateTime(bundle.getString("extDeviceDateTime"));

            response = reconciliationResponse;
        } else if (AsapExecutor.OperationType.LOG == operType) {
            LogResponse logResponse = new LogResponse();

            logResponse.setUniqTrxNumber(bundle.getString("uniqTrxNumber"));
            logResponse.setTrxStatus(bundle.getString("trxStatus"));
            logResponse.setAmount(bundle.getLong("amount"));
            logResponse.setCurrency(bundle.getInt("currency"));
            logResponse.setHostDateTime(bundle.getString("hostDateTime"));
            logResponse.setReadType(bundle.getInt("readType"));
            logResponse.setPan(bundle.getString("pan"));
            logResponse.setAuthCode(bundle.getString("authCode"));
            logResponse.setRefNumber(bundle.getString("refNumber"));
            logResponse.setRespCode(bundle.getString("respCode"));
            logResponse.setExtDeviceDateTime(bundle.getString("extDeviceDateTime"));
            logResponse.setExtDeviceId(bundle.getString("extDeviceId"));
            logResponse.setMerchantId(bundle.getString("merchantId"));
            logResponse.setPrintData(bundle.getString("printData"));

            response = logResponse;
        } else if (AsapExecutor.OperationType.REPORT == operType) {
            ReportResponse reportResponse = new ReportResponse();

            reportResponse.setUniqTrxNumber(bundle.getString("uniqTrxNumber"));
            reportResponse.setTrxStatus(bundle.getString("trxStatus"));
            reportResponse.setCommandMode(bundle.getInt("commandMode"));
            reportResponse.setPrintData(bundle.getString("printData"));

            response = reportResponse;
        } else if (AsapExecutor.OperationType.CARD_DATA == operType) {
            CardDataResponse cardDataResponse = new CardDataResponse();

            cardDataResponse.setRespCode(bundle.getString("respCode"));
            cardDataResponse.setTrxStatus(bundle.getString("trxStatus"));

            response = cardDataResponse;
        } else if (AsapExecutor.OperationType.STATUS == operType) {
            StatusResponse statusResponse = new StatusResponse();

            statusResponse.setRespCode(bundle.getString("respCode"));
            statusResponse.setTrxStatus(bundle.getString("trxStatus"));

            response = statusResponse;
        }

        return response;
    }

    /**
     * success reads false when the key is missing. The int errorReason is mapped through
     * ErrorReason.fromValue, and a null result leaves the response's error reason as it was
     * instead of setting it.
     */
    private void setCommonFields(Response response, Bundle bundle) {
        response.setSuccess(bundle.getBoolean("success"));
        ErrorReason errorReason = ErrorReason.fromValue(bundle.getInt("errorReason"));

        if (errorReason != null) {
            response.setErrorReason(errorReason);
        }
    }

}
