/*
 * Translates between ASAP protocol messages and the SDK's ECR command and result entities.
 * toCommand tests the request's runtime class and hands the request to a builder that copies that
 * message's fields into an EcrCommand tagged with a TransactionType. toResponse switches on the
 * result's TransactionType and hands the result to a builder that fills the matching ASAP
 * response. Thirteen request kinds are covered in each direction, and either method returns null
 * for a kind outside that set. The builders are private and hold no state, and they differ mainly
 * in which fields they copy.
 */
package com.sdk.common.cashbox.asap;

import com.torrovik.asap.protocol.request.AuthCancelRequest;
import com.torrovik.asap.protocol.request.AuthConfirmRequest;
import com.torrovik.asap.protocol.request.AuthorisationRequest;
import com.torrovik.asap.protocol.request.BalanceRequest;
import com.torrovik.asap.protocol.request.CardDataRequest;
import com.torrovik.asap.protocol.request.LogRequest;
import com.torrovik.asap.protocol.request.PaymentRequest;
import com.torrovik.asap.protocol.request.ReconciliationRequest;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.ReportRequest;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.AuthCancelResponse;
import com.torrovik.asap.protocol.response.AuthConfirmResponse;
import com.torrovik.asap.protocol.response.AuthorisationResponse;
import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.CardDataResponse;
import com.torrovik.asap.protocol.response.ErrorReason;
import com.torrovik.asap.protocol.response.LogResponse;
import com.torrovik.asap.protocol.response.PaymentResponse;
import com.torrovik.asap.protocol.response.ReconciliationResponse;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.ReportResponse;
import com.torrovik.asap.protocol.response.Response;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.response.StatusResponse;
import com.torrovik.asap.protocol.response.VoidResponse;
import com.sdk.common.cashbox.ProtocolConverter;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;
import com.sdk.common.utils.IntParser;

import app.cardterminal.data.TransactionType;

/**
 * Has no fields, so one instance can convert any number of requests in turn; AsapCashboxDriver
 * keeps a single instance for all of them.
 */
public class AsapProtocolConverter implements ProtocolConverter<Request, Response> {
    /**
     * Sale, payment and authorisation commands copy the same fields: amount, currency, operation
     * code, transaction number, token and merchant id. Only their TransactionType differs. The
     * cast relies on toCommand having already matched SaleRequest; passing any other request type
     * here would throw ClassCastException.
     */
    private EcrCommand buildSaleCommand(Request request) {
        SaleRequest saleRequest = (SaleRequest) request;
        return EcrCommand.builder()
                .setAmount(saleRequest.getAmount())
                .setCurrency(saleRequest.getCurrency())
                .setOperation(saleRequest.getOperationCode())
                .setTransactionType(TransactionType.SALE)
                .setTrn(saleRequest.getTrxNumber())
                .setToken(saleRequest.getToken())
                .setMerchantId(saleRequest.getMerchantId())
                .build();
    }

    /**
     * Same fields as buildSaleCommand. toResponse picks buildPaymentResponse only when the
     * result's transaction type is PAYMENT, so the type set here and the type on the result must
     * agree for a PaymentResponse to come back.
     */
    private EcrCommand buildPaymentCommand(Request request) {
        PaymentRequest paymentRequest = (PaymentRequest) request;
        return EcrCommand.builder()
                .setAmount(paymentRequest.getAmount())
                .setCurrency(paymentRequest.getCurrency())
                .setOperation(paymentRequest.getOperationCode())
                .setTransactionType(TransactionType.PAYMENT)
                .setTrn(paymentRequest.getTrxNumber())
                .setToken(paymentRequest.getToken())
                .setMerchantId(paymentRequest.getMerchantId())
                .build();
    }

    /**
     * A void refers to the earlier transaction in three ways: its invoice number goes into
     * receiptNum, its server transaction id into rrn, and its transaction number into origTrn.
     * These sit alongside this request's own trn. Auth confirm and auth cancel copy exactly the
     * same set of fields.
     */
    private EcrCommand buildVoidCommand(Request request) {
        VoidRequest voidRequest = (VoidRequest) request;
        return EcrCommand.builder()
                .setAmount(voidRequest.getAmount())
                .setCurrency(voidRequest.getCurrency())
                .setOperation(voidRequest.getOperationCode())
                .setTransactionType(TransactionType.VOID)
                .setReceiptNum(voidRequest.getOrigInvoiceNumber())
                .setRrn(voidRequest.getServerTrxId())
                .setTrn(voidRequest.getTrxNumber())
                .setToken(voidRequest.getToken())
                .setMerchantId(voidRequest.getMerchantId())
                .setOrigTrn(voidRequest.getOrigTrxNumber())
                .build();

    }

    /**
     * Refund refers to the earlier transaction only through rrn and origTrn. Unlike void, auth
     * confirm and auth cancel, it sets no receiptNum.
     */
    private EcrCommand buildRefundCommand(Request request) {
        RefundRequest refundRequest = (RefundRequest) request;
        return EcrCommand.builder()
                .setAmount(refundRequest.getAmount())
                .setCurrency(refundRequest.getCurrency())
                .setOperation(refundRequest.getOperationCode())
                .setTransactionType(TransactionType.REFUND)
                .setRrn(refundRequest.getServerTrxId())
                .setTrn(refundRequest.getTrxNumber())
                .setToken(refundRequest.getToken())
                .setMerchantId(refundRequest.getMerchantId())
                .setOrigTrn(refundRequest.getOrigTrxNumber())
                .build();

    }

    /**
     * Balance sets currency but no amount. buildBalanceResponse takes the amount from the result
     * instead, which is the only source of that value for a balance.
     */
    private EcrCommand buildBalanceCommand(Request request) {
        BalanceRequest balanceRequest = (BalanceRequest) request;
        return EcrCommand.builder()
                .setCurrency(balanceRequest.getCurrency())
                .setOperation(balanceRequest.getOperationCode())
                .setTransactionType(TransactionType.BALANCE)
                .setTrn(balanceRequest.getTrxNumber())
                .setToken(balanceRequest.getToken())
                .setMerchantId(balanceRequest.getMerchantId())
                .build();
    }

    /**
     * Reconciliation sends neither amount nor currency, only identifiers: operation code,
     * transaction number, token and merchant id.
     */
    private EcrCommand buildReconciliationCommand(Request request) {
        ReconciliationRequest reconciliationRequest = (ReconciliationRequest) request;
        return EcrCommand.builder()
                .setOperation(reconciliationRequest.getOperationCode())
                .setTransactionType(TransactionType.RECONCILIATION)
                .setTrn(reconciliationRequest.getTrxNumber())
                .setToken(reconciliationRequest.getToken())
                .setMerchantId(reconciliationRequest.getMerchantId())
                .build();
    }

    /**
     * Log takes origTrn from the request alongside its own trn, and sends no token, amount or
     * currency.
     */
    private EcrCommand buildLogCommand(Request request) {
        LogRequest logRequest = (LogRequest) request;
        return EcrCommand.builder()
                .setOperation(logRequest.getOperationCode())
                .setTransactionType(TransactionType.LOG)
                .setMerchantId(logRequest.getMerchantId())
                .setOrigTrn(logRequest.getOrigTrxNumber())
                .setTrn(logRequest.getTrxNumber())
                .build();
    }

    /**
     * Report is the only command that sets ecrParam, its command mode. The result's commandMode is parsed back in
     * buildReportResponse, so both sides must agree on its form.
     */
    private EcrCommand buildReportCommand(Request request) {
        // Apart from ecrParam, report carries only the operation code, trn and merchant id. It
        // sends no token, amount or currency.
        ReportRequest reportRequest = (ReportRequest) request;
        return EcrCommand.builder()
                .setOperation(reportRequest.getOperationCode())
                .setTransactionType(TransactionType.REPORT)
                .setTrn(reportRequest.getTrxNumber())
                .setMerchantId(reportRequest.getMerchantId())
                .setEcrParam(reportRequest.getCommandMode())
                .build();
    }

    /**
     * Card data is the only command that carries an amount without also setting trn or token;
     * every other amount-bearing command sets both.
     */
    private EcrCommand buildCardDataCommand(Request request) {
        CardDataRequest cardDataRequest = (CardDataRequest) request;
        return EcrCommand.builder()
                .setAmount(cardDataRequest.getAmount())
                .setCurrency(cardDataRequest.getCurrency())
                .setOperation(cardDataRequest.getOperationCode())
                .setTransactionType(TransactionType.CARD_DATA)
                .setMerchantId(cardDataRequest.getMerchantId())
                .build();
    }

    /**
     * Status carries no field but its operation code and transaction type, which the result takes
     * over and toResponse switches on.
     */
    private EcrCommand buildStatusCommand(Request request) {
        return EcrCommand.builder()
                .setOperation(((StatusRequest) request).getOperationCode())
                .setTransactionType(TransactionType.STATUS)
                .build();
    }

    /**
     * Same fields as buildSaleCommand, tagged AUTHORISATION. Unlike the confirm and cancel
     * commands below, it sets no reference to an earlier transaction (receiptNum, rrn or origTrn).
     */
    private EcrCommand buildAuthorisationCommand(Request request) {
        AuthorisationRequest authorisationRequest = (AuthorisationRequest) request;
        return EcrCommand.builder()
                .setAmount(authorisationRequest.getAmount())
                .setCurrency(authorisationRequest.getCurrency())
                .setOperation(authorisationRequest.getOperationCode())
                .setTransactionType(TransactionType.AUTHORISATION)
                .setTrn(authorisationRequest.getTrxNumber())
                .setToken(authorisationRequest.getToken())
                .setMerchantId(authorisationRequest.getMerchantId())
                .build();
    }

    /**
     * Auth confirm refers to the earlier transaction the same way void does: the invoice number
     * goes to receiptNum, the server transaction id to rrn, and the original transaction number to
     * origTrn.
     */
    private EcrCommand buildAuthConfirmCommand(Request request) {
        AuthConfirmRequest authConfirmRequest = (AuthConfirmRequest) request;
        return EcrCommand.builder()
                .setAmount(authConfirmRequest.getAmount())
                .setCurrency(authConfirmRequest.getCurrency())
                .setOperation(authConfirmRequest.getOperationCode())
                .setTransactionType(TransactionType.AUTH_CONFIRM)
                .setReceiptNum(authConfirmRequest.getOrigInvoiceNumber())
                .setRrn(authConfirmRequest.getServerTrxId())
                .setTrn(authConfirmRequest.getTrxNumber())
                .setToken(authConfirmRequest.getToken())
                .setMerchantId(authConfirmRequest.getMerchantId())
                .setOrigTrn(authConfirmRequest.getOrigTrxNumber())
                .build();
    }

    /**
     * Has the same fields as buildAuthConfirmCommand. Only TransactionType.AUTH_CANCEL differs,
     * and that difference alone sends the two to different response builders in toResponse.
     */
    private EcrCommand buildAuthCancelCommand(Request request) {
        AuthCancelRequest authCancelRequest = (AuthCancelRequest) request;
        return EcrCommand.builder()
                .setAmount(authCancelRequest.getAmount())
                .setCurrency(authCancelRequest.getCurrency())
                .setOperation(authCancelRequest.getOperationCode())
                .setTransactionType(TransactionType.AUTH_CANCEL)
                .setReceiptNum(authCancelRequest.getOrigInvoiceNumber())
                .setRrn(authCancelRequest.getServerTrxId())
                .setTrn(authCancelRequest.getTrxNumber())
                .setToken(authCancelRequest.getToken())
                .setMerchantId(authCancelRequest.getMerchantId())
                .setOrigTrn(authCancelRequest.getOrigTrxNumber())
                .build();
    }

    /**
     * Copies the card, host and identifier fields from the result. The result's rrn fills both
     * serverTrxId and refNumber, and ariaErrCode becomes trxStatus. getErrorReason() must not
     * return null, or reading its value throws NullPointerException. Every response builder in
     * this class reads the error reason the same way, so a result needs one even on success.
     * Amount, currency and entry mode pass through IntParser.parseIntOrZero before they are set.
     */
    private Response buildSaleResponse(EcrResult receipt) {
        SaleResponse response = new SaleResponse();
        response.setPrintData(receipt.getReceipt());
        response.setSuccess(receipt.isSuccess());
        response.setHostDateTime(receipt.getHostTime());
        response.setPan(receipt.getPanMasked());
        response.setRespCode(receipt.getRespCode());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setServerTrxId(receipt.getRrn());
        response.setExtDeviceId(receipt.getTid());
        response.setMerchantId(receipt.getMid());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setToken(receipt.getToken());
        response.setAuthCode(receipt.getApprovalCode());
        response.setRefNumber(receipt.getRrn());
        response.setExtDeviceDateTime(receipt.getExtDeviceDateTime());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setAmount(IntParser.parseIntOrZero(receipt.getAmount()));
        response.setCurrency(IntParser.parseIntOrZero(receipt.getCurrency()));
        response.setReadType(IntParser.parseIntOrZero(receipt.getEntryMode()));
        response.setAcquiringBank(receipt.getAcquiringBank());
        response.setInvoiceNumber(receipt.getInvoice());
        return response;
    }

    /**
     * The same mapping as buildSaleResponse, field for field, into a PaymentResponse. Sale,
     * payment and authorisation share one mapping, so a field added to one of them is missing from
     * the other two unless it is added there as well.
     */
    private Response buildPaymentResponse(EcrResult receipt) {
        PaymentResponse response = new PaymentResponse();
        response.setPrintData(receipt.getReceipt());
        response.setSuccess(receipt.isSuccess());
        response.setHostDateTime(receipt.getHostTime());
        response.setPan(receipt.getPanMasked());
        response.setRespCode(receipt.getRespCode());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setServerTrxId(receipt.getRrn());
        response.setExtDeviceId(receipt.getTid());
        response.setMerchantId(receipt.getMid());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setToken(receipt.getToken());
        response.setAuthCode(receipt.getApprovalCode());
        response.setRefNumber(receipt.getRrn());
        response.setExtDeviceDateTime(receipt.getExtDeviceDateTime());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setAmount(IntParser.parseIntOrZero(receipt.getAmount()));
        response.setCurrency(IntParser.parseIntOrZero(receipt.getCurrency()));
        response.setReadType(IntParser.parseIntOrZero(receipt.getEntryMode()));
        response.setAcquiringBank(receipt.getAcquiringBank());
        response.setInvoiceNumber(receipt.getInvoice());
        return response;
    }

    /**
     * Void returns no card data: no PAN, host time, read type or auth code, unlike refund. It adds
     * origTrxNumber from the result's origTrn, and like the others maps rrn to both serverTrxId
     * and refNumber.
     */
    private Response buildVoidResponse(EcrResult receipt) {
        VoidResponse response = new VoidResponse();
        response.setSuccess(receipt.isSuccess());
        response.setPrintData(receipt.getReceipt());
        response.setRespCode(receipt.getRespCode());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setServerTrxId(receipt.getRrn());
        response.setExtDeviceId(receipt.getTid());
        response.setMerchantId(receipt.getMid());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setToken(receipt.getToken());
        response.setRefNumber(receipt.getRrn());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setAmount(IntParser.parseIntOrZero(receipt.getAmount()));
        response.setCurrency(IntParser.parseIntOrZero(receipt.getCurrency()));
        response.setExtDeviceDateTime(receipt.getExtDeviceDateTime());
        response.setAcquiringBank(receipt.getAcquiringBank());
        response.setInvoiceNumber(receipt.getInvoice());
        response.setOrigTrxNumber(receipt.getOrigTrn());
        return response;
    }

    /**
     * Refund combines the origTrxNumber of a void with the full card fields of a sale: host time,
     * PAN, read type and auth code. It is the only response that carries both.
     */
    private Response buildRefundResponse(EcrResult receipt) {
        RefundResponse response = new RefundResponse();
        response.setSuccess(receipt.isSuccess());
        response.setPrintData(receipt.getReceipt());
        response.setRespCode(receipt.getRespCode());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setServerTrxId(receipt.getRrn());
        response.setExtDeviceId(receipt.getTid());
        response.setMerchantId(receipt.getMid());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setToken(receipt.getToken());
        response.setExtDeviceDateTime(receipt.getExtDeviceDateTime());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setAmount(IntParser.parseIntOrZero(receipt.getAmount()));
        response.setCurrency(IntParser.parseIntOrZero(receipt.getCurrency()));
        response.setAcquiringBank(receipt.getAcquiringBank());
        response.setInvoiceNumber(receipt.getInvoice());
        response.setOrigTrxNumber(receipt.getOrigTrn());
        response.setHostDateTime(receipt.getHostTime());
        response.setPan(receipt.getPanMasked());
        response.setReadType(IntParser.parseIntOrZero(receipt.getEntryMode()));
        response.setAuthCode(receipt.getApprovalCode());
        response.setRefNumber(receipt.getRrn());
        return response;
    }

    /**
     * Balance omits the terminal id, merchant id, PAN and every other card field. Its amount can
     * only come from the result, because buildBalanceCommand sends none.
     */
    private Response buildBalanceResponse(EcrResult receipt) {
        BalanceResponse response = new BalanceResponse();
        response.setSuccess(receipt.isSuccess());
        response.setPrintData(receipt.getReceipt());
        response.setRespCode(receipt.getRespCode());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setToken(receipt.getToken());
        response.setExtDeviceDateTime(receipt.getExtDeviceDateTime());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setAmount(IntParser.parseIntOrZero(receipt.getAmount()));
        response.setCurrency(IntParser.parseIntOrZero(receipt.getCurrency()));
        response.setUniqTrxNumber(receipt.getTrn());
        return response;
    }

    /**
     * Reconciliation returns only identifiers and status, with no amount, currency or card data.
     */
    private Response buildReconciliationResponse(EcrResult receipt) {
        ReconciliationResponse response = new ReconciliationResponse();
        response.setSuccess(receipt.isSuccess());
        response.setPrintData(receipt.getReceipt());
        response.setRespCode(receipt.getRespCode());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setExtDeviceId(receipt.getTid());
        response.setMerchantId(receipt.getMid());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setExtDeviceDateTime(receipt.getExtDeviceDateTime());
        response.setToken(receipt.getToken());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        return response;
    }

    /**
     * Log fills the same fields as buildSaleResponse, from the same result getters, only in a
     * different order.
     */
    private Response buildLogResponse(EcrResult receipt) {
        LogResponse response = new LogResponse();
        response.setSuccess(receipt.isSuccess());
        response.setPrintData(receipt.getReceipt());
        response.setHostDateTime(receipt.getHostTime());
        response.setPan(receipt.getPanMasked());
        response.setRespCode(receipt.getRespCode());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setExtDeviceId(receipt.getTid());
        response.setMerchantId(receipt.getMid());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setAuthCode(receipt.getApprovalCode());
        response.setRefNumber(receipt.getRrn());
        response.setExtDeviceDateTime(receipt.getExtDeviceDateTime());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setAmount(IntParser.parseIntOrZero(receipt.getAmount()));
        response.setCurrency(IntParser.parseIntOrZero(receipt.getCurrency()));
        response.setReadType(IntParser.parseIntOrZero(receipt.getEntryMode()));
        response.setAcquiringBank(receipt.getAcquiringBank());
        response.setInvoiceNumber(receipt.getInvoice());
        response.setServerTrxId(receipt.getRrn());
        response.setToken(receipt.getToken());
        return response;
    }

    /**
     * Report returns the printed data, trn, status and command mode. It sets no respCode, amount,
     * currency or terminal and merchant ids.
     */
    private Response buildReportResponse(EcrResult receipt) {
        ReportResponse response = new ReportResponse();
        response.setSuccess(receipt.isSuccess());
        response.setPrintData(receipt.getReceipt());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setCommandMode(IntParser.parseIntOrZero(receipt.getCommandMode()));
        return response;
    }

    /**
     * Card data is the only response that sets panHash. It sets no print data, token, terminal id
     * or merchant id.
     */
    private Response buildCardDataResponse(EcrResult receipt) {
        CardDataResponse response = new CardDataResponse();
        response.setSuccess(receipt.isSuccess());
        response.setPan(receipt.getPanMasked());
        response.setRespCode(receipt.getRespCode());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setAmount(IntParser.parseIntOrZero(receipt.getAmount()));
        response.setCurrency(IntParser.parseIntOrZero(receipt.getCurrency()));
        response.setReadType(IntParser.parseIntOrZero(receipt.getEntryMode()));
        response.setPanHash(receipt.getPanHash());
        return response;
    }

    /**
     * Status fills trxStatus from respCodeDesc, whereas every other builder uses ariaErrCode.
     * Besides trxStatus it sets only four fields: respCode, printData, success and errorReason.
     */
    private Response buildStatusResponse(EcrResult receipt) {
        StatusResponse response = new StatusResponse();
        response.setRespCode(receipt.getRespCode());
        response.setTrxStatus(receipt.getRespCodeDesc());
        response.setPrintData(receipt.getReceipt());
        response.setSuccess(receipt.isSuccess());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        return response;
    }

    /**
     * The same mapping as buildSaleResponse, field for field, into an AuthorisationResponse.
     */
    private Response buildAuthorisationResponse(EcrResult receipt) {
        AuthorisationResponse response = new AuthorisationResponse();
        response.setPrintData(receipt.getReceipt());
        response.setSuccess(receipt.isSuccess());
        response.setHostDateTime(receipt.getHostTime());
        response.setPan(receipt.getPanMasked());
        response.setRespCode(receipt.getRespCode());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setServerTrxId(receipt.getRrn());
        response.setExtDeviceId(receipt.getTid());
        response.setMerchantId(receipt.getMid());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setToken(receipt.getToken());
        response.setAuthCode(receipt.getApprovalCode());
        response.setRefNumber(receipt.getRrn());
        response.setExtDeviceDateTime(receipt.getExtDeviceDateTime());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setAmount(IntParser.parseIntOrZero(receipt.getAmount()));
        response.setCurrency(IntParser.parseIntOrZero(receipt.getCurrency()));
        response.setReadType(IntParser.parseIntOrZero(receipt.getEntryMode()));
        response.setAcquiringBank(receipt.getAcquiringBank());
        response.setInvoiceNumber(receipt.getInvoice());
        return response;
    }

    /**
     * Matches buildVoidResponse, including origTrxNumber, but also returns authCode from the
     * result's approval code.
     */
    private Response buildAuthConfirmResponse(EcrResult receipt) {
        AuthConfirmResponse response = new AuthConfirmResponse();
        response.setSuccess(receipt.isSuccess());
        response.setPrintData(receipt.getReceipt());
        response.setRespCode(receipt.getRespCode());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setServerTrxId(receipt.getRrn());
        response.setExtDeviceId(receipt.getTid());
        response.setMerchantId(receipt.getMid());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setToken(receipt.getToken());
        response.setAuthCode(receipt.getApprovalCode());
        response.setRefNumber(receipt.getRrn());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setAmount(IntParser.parseIntOrZero(receipt.getAmount()));
        response.setCurrency(IntParser.parseIntOrZero(receipt.getCurrency()));
        response.setExtDeviceDateTime(receipt.getExtDeviceDateTime());
        response.setAcquiringBank(receipt.getAcquiringBank());
        response.setInvoiceNumber(receipt.getInvoice());
        response.setOrigTrxNumber(receipt.getOrigTrn());
        return response;
    }

    /**
     * The same mapping as buildAuthConfirmResponse, field for field, into an AuthCancelResponse.
     */
    private Response buildAuthCancelResponse(EcrResult receipt) {
        AuthCancelResponse response = new AuthCancelResponse();
        response.setSuccess(receipt.isSuccess());
        response.setPrintData(receipt.getReceipt());
        response.setRespCode(receipt.getRespCode());
        response.setUniqTrxNumber(receipt.getTrn());
        response.setServerTrxId(receipt.getRrn());
        response.setExtDeviceId(receipt.getTid());
        response.setMerchantId(receipt.getMid());
        response.setTrxStatus(receipt.getAriaErrCode());
        response.setToken(receipt.getToken());
        response.setAuthCode(receipt.getApprovalCode());
        response.setRefNumber(receipt.getRrn());
        response.setErrorReason(ErrorReason.fromValue(receipt.getErrorReason().value));
        response.setAmount(IntParser.parseIntOrZero(receipt.getAmount()));
        response.setCurrency(IntParser.parseIntOrZero(receipt.getCurrency()));
        response.setExtDeviceDateTime(receipt.getExtDeviceDateTime());
        response.setAcquiringBank(receipt.getAcquiringBank());
        response.setInvoiceNumber(receipt.getInvoice());
        response.setOrigTrxNumber(receipt.getOrigTrn());
        return response;
    }

    @Override
    public Response toResponse(EcrResult receipt, Request request) {
        // The response class is chosen by the transaction type carried on the result, not by the
        // request's class. Any type outside the thirteen cases returns null, and a null
        // transaction type makes this enum switch throw NullPointerException.
        switch (receipt.getTransactionType()) {
            case SALE:
                return buildSaleResponse(receipt);
            case PAYMENT:
                return buildPaymentResponse(receipt);
            case VOID:
                return buildVoidResponse(receipt);
            case REFUND:
                return buildRefundResponse(receipt);
            case BALANCE:
                return buildBalanceResponse(receipt);
            case RECONCILIATION:
                return buildReconciliationResponse(receipt);
            case LOG:
                return buildLogResponse(receipt);
            case REPORT:
                return buildReportResponse(receipt);
            case CARD_DATA:
                return buildCardDataResponse(receipt);
            case STATUS:
                return buildStatusResponse(receipt);
            case AUTHORISATION:
                return buildAuthorisationResponse(receipt);
            case AUTH_CONFIRM:
                return buildAuthConfirmResponse(receipt);
            case AUTH_CANCEL:
                return buildAuthCancelResponse(receipt);
            // Reached for any TransactionType value that has no case above, including one added to
            // the enum later without a matching builder.
            default:
                return null;
        }
    }

    @Override
    public EcrCommand toCommand(Request request) {
        // Tests the request against each ASAP request class in turn and builds the command for the
        // first match. If one of these classes extended another, the one listed first would win. A
        // null request fails every instanceof test and falls through to the final branch.
        if (request instanceof SaleRequest) {
            return buildSaleCommand(request);
        } else if (request instanceof PaymentRequest) {
            return buildPaymentCommand(request);
        } else if (request instanceof VoidRequest) {
            return buildVoidCommand(request);
        } else if (request instanceof RefundRequest) {
            return buildRefundCommand(request);
        } else if (request instanceof BalanceRequest) {
            return buildBalanceCommand(request);
        } else if (request instanceof ReconciliationRequest) {
            return buildReconciliationCommand(request);
        } else if (request instanceof LogRequest) {
            return buildLogCommand(request);
        } else if (request instanceof ReportRequest) {
            return buildReportCommand(request);
        } else if (request instanceof CardDataRequest) {
            return buildCardDataCommand(request);
        } else if (request instanceof StatusRequest) {
            return buildStatusCommand(request);
        } else if (request instanceof AuthorisationRequest) {
            return buildAuthorisationCommand(request);
        } else if (request instanceof AuthConfirmRequest) {
            return buildAuthConfirmCommand(request);
        } else if (request instanceof AuthCancelRequest) {
            return buildAuthCancelCommand(request);
        } else {
            // Returned for a null request or for any request class not listed above.
            return null;
        }

    }
}
