/*
 * Handles one exchange-state request for the server: it checks the request head and signature,
 * routes the body by its exchange code to the matching ProtocolHandler method, and wraps the
 * outcome in a signed response. The caller drives it in order: reset, setSigner, validateRequest,
 * then setSessionKey and validateSignature, then processExchange. It reads getErrorCode after each
 * step and getResult for the reply to send. Error code and result persist in fields between calls,
 * so without reset a stale non-zero code from an earlier request would make a passing validation
 * look failed.
 */
package com.torrovik.asap.server;

import android.content.Context;
import android.util.Log;

import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.protocol.ASAPRespCodes;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.ReformatRequestFields;
import com.torrovik.asap.protocol.ReformatResponseFields;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseTail;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;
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
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.Response;
import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.asap.utils.DebugLog;

import app.crypto.errors.CryptoException;
import app.crypto.errors.WrappedCryptoException;

import java.util.List;

public class ExchangeHandler extends RequestHandlerBase {

    private final String logTag = ExchangeHandler.class.getCanonicalName();
    /**
     * Key handed to the signer both to verify the request and to sign the response; it stays null
     * until setSessionKey, so responses built before then pass a null key to the signer.
     */
    private String sessionKey;
    private CryptoProvider signer;
    /**
     * 0 after reset or a successful processExchange; otherwise the CryptoException code from a
     * validation step, or 1 when processExchange caught an exception.
     */
    private int errorCode = 0;
    private Context context;

    public void setSigner(CryptoProvider signer) {
        this.signer = signer;
    }

    /**
     * Both failures throw the same code 300, so a missing or empty signature cannot be told apart
     * from a signature that does not match. signer must be set before this runs, and sessionKey is
     * the key the digest is checked with.
     */
    private void verifySignature(RequestWrapper<?> request) throws CryptoException {
        Tail tail = request.getTail();

        if (tail == null || tail.getSign() == null || tail.getSign().isEmpty())
            // bad request format.
            throw new CryptoException(300);

        // verify the request's signature
        if (!signer.verifyDigest(sessionKey, request.xmlBody(), request.getTail().getSign()))
            // verification has failed.
            throw new CryptoException(300);
    }

    /**
     * Run before each reuse of this handler; with signer null, responses built afterwards get a
     * zero-length signature until setSigner is called again.
     */
    void reset() {
        errorCode = 0;
        result = null;
        sessionKey = null;
        signer = null;
    }

    void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Box for the last built response; each step creates a fresh holder, so a holder already
     * returned by getResult is not changed by later steps.
     */
    class ResponseHolder {
        private ResponseWrapper<?> response;

        public ResponseWrapper<?> getResponse() {
            return response;
        }

        public void setResponse(ResponseWrapper<?> response) {
            this.response = response;
        }
    }

    /**
     * Null after reset and after a validation step that passed; set only when a response has been
     * built.
     */
    private ResponseHolder result;

    ResponseHolder getResult() {
        return result;
    }

    int getErrorCode() {
        return errorCode;
    }

    /**
     * Runs the head checks inherited from the base class; on failure stores a bodiless response
     * carrying the exception code and records that code, otherwise leaves result and errorCode as
     * they were.
     */
    void validateRequest(RequestWrapper<?> request) {
        try {
            validateHead(request);
        } catch (CryptoException e) {
            ResponseHolder resp = new ResponseHolder();
            resp.setResponse(buildResponse(request, null, e.getCode()));
            result = resp;
            errorCode = e.getCode();
        }
    }

    /**
     * Same pattern as validateRequest but for the tail signature; setSessionKey must have been
     * called first, as the key comes from the session.
     */
    void validateSignature(RequestWrapper<?> request) {
        try {
            verifySignature(request);
        } catch (CryptoException e) {
            ResponseHolder resp = new ResponseHolder();
            resp.setResponse(buildResponse(request, null, e.getCode()));
            result = resp;
            errorCode = e.getCode();
        }
    }

    /**
     * Only the first field with code 25 is used, its data parsed as a decimal exchange code: "13"
     * selects BalanceRequest, which is deserialised, reformatted for protocolVersion and passed to
     * callback.handle. Any exception (non-numeric code, failed deserialisation, or one thrown by
     * the callback) is logged and becomes errorCode 1 with a null body. A response is built and
     * stored in every case.
     */
    @SuppressWarnings("unchecked")
    void processExchange(Context context, RequestWrapper<?> request, ProtocolHandler callback, String serverVersion, String protocolVersion) {
        Response body = null;

        try {
            for (IField field : (List<IField>) request.getBody().getFields()) {
                // only the exchange type field is handled
                if (field.getCode() != 25) {
                    continue;
                }

                DebugLog.info(context, logTag, "BEGIN SERVER XCHG:" + field.getCode());

                int exch = Integer.parseInt(field.getData());

                FieldsDeserializer deser = new FieldsDeserializer();

                // An unknown exchange code gives a null body with errorCode 0. Codes 30, 31 and
                // 101 are passed to the callback without the protocolVersion reformat.
                switch (exch) {
                    case 1:
                        // The reformatted object is cast back to the class it was deserialised as;
                        // the same pattern repeats for each reformatted case.
                        SaleRequest sale = (SaleRequest) ReformatRequestFields.deserialize(deser.deserialize(request, SaleRequest.class), protocolVersion);
                        body = callback.handle(sale);
                        break;

                    case 4:
                        VoidRequest voidR = (VoidRequest) ReformatRequestFields.deserialize(deser.deserialize(request, VoidRequest.class), protocolVersion);
                        body = callback.handle(voidR);
                        break;

                    case 13:
                        BalanceRequest bal = (BalanceRequest) ReformatRequestFields.deserialize(deser.deserialize(request, BalanceRequest.class), protocolVersion);
                        body = callback.handle(bal);
                        break;

                    case 15:
                        AuthorisationRequest auth = (AuthorisationRequest) ReformatRequestFields.deserialize(deser.deserialize(request, AuthorisationRequest.class), protocolVersion);
                        body = callback.handle(auth);
                        break;

                    case 16:
                        AuthConfirmRequest confirm = (AuthConfirmRequest) ReformatRequestFields.deserialize(deser.deserialize(request, AuthConfirmRequest.class), protocolVersion);
                        body = callback.handle(confirm);
                        break;

                    case 17:
                        AuthCancelRequest cancel = (AuthCancelRequest) ReformatRequestFields.deserialize(deser.deserialize(request, AuthCancelRequest.class), protocolVersion);
                        body = callback.handle(cancel);
                        break;

                    case 29:
                        RefundRequest refund = (RefundRequest) ReformatRequestFields.deserialize(deser.deserialize(request, RefundRequest.class), protocolVersion);
                        body = callback.handle(refund);
                        break;

                    case 31:
                        StatusRequest status = new FieldsDeserializer().deserialize(request, StatusRequest.class);
                        body = callback.handle(status);
                        break;

                    case 59:
                        ReconciliationRequest reconciliation = (ReconciliationRequest) ReformatRequestFields.deserialize(deser.deserialize(request, ReconciliationRequest.class), protocolVersion);
                        body = callback.handle(reconciliation);
                        break;

                    case 30:
                        CardDataRequest cardData = new FieldsDeserializer().deserialize(request, CardDataRequest.class);
                        body = callback.handle(cardData);
                        break;

                    case 102:
                        ReportRequest report = (ReportRequest) ReformatRequestFields.deserialize(deser.deserialize(request, ReportRequest.class), protocolVersion);
                        body = callback.handle(report);
                        break;

                    case 101:
                        LogRequest log = new FieldsDeserializer().deserialize(request, LogRequest.class);
                        body = callback.handle(log);
                        break;

                    case 61:
                        PaymentRequest payment = (PaymentRequest) ReformatRequestFields.deserialize(deser.deserialize(request, PaymentRequest.class), protocolVersion);
                        body = callback.handle(payment);
                        break;

                    default:
                        body = null;
                        break;
                }

                // Stops after the first code-25 field, so any later exchange-type field is
                // ignored.
                break;
            }

            // Also reached when no code-25 field exists, leaving body null and error code 0.
            errorCode = 0;
        } catch (Exception e) {
            DebugLog.error(context, logTag, String.format("Failed to deserialize request. Error:%s", Log.getStackTraceString(e)));
            errorCode = 1;
        }

        // Runs for failures and unknown codes too, with body null, adapting the body to
        // serverVersion and protocolVersion before it is wrapped.
        body = ReformatResponseFields.serialize(body, serverVersion, protocolVersion);

        ResponseHolder resp = new ResponseHolder();

        this.context = context;
        resp.setResponse(this.buildResponse(request, body, errorCode));
        result = resp;
    }

    /**
     * Copies auth and id from the request head so the reply pairs with its request, fixes the head
     * version to 0.2.6 and the state to XCHG, and puts the error code in the tail. The signature
     * is the signer's digest of the XML body under sessionKey, Base64 encoded into the tail after
     * the body is built. With no signer, or when digest throws WrappedCryptoException, a
     * zero-length digest is encoded instead, so a response is still returned.
     */
    public ResponseWrapper<?> buildResponse(RequestWrapper<?> request, Response body, int errorCode) {
        ResponseWrapper<?> response;
        response = request.getResponseWrapper(
                new Head("0.2.6",
                        request.getHead().getAuth(),
                        ExchangeState.XCHG,
                        request.getHead().getId()),
                body,
                new ResponseTail("",
                        errorCode,
                        ""));

        byte[] signature;

        byte[] emptyDigest = new byte[0];

        try {
            signature = this.signer != null
                    ? this.signer.digest(this.sessionKey, response.xmlBody())
                    : emptyDigest;
        } catch (WrappedCryptoException e) {
            signature = emptyDigest;
        }

        response.getTail().setSign(Base64Codec.encode(signature));

        return response;
    }

    /**
     * The need-init, need-auth and need-exchange replies differ only in their response code; each
     * has no body and is signed with whatever signer and sessionKey are current.
     */
    ResponseWrapper<?> buildNeedInitResponse(RequestWrapper<?> request) {
        return buildResponse(request, null, ASAPRespCodes.INIT_NEED_INIT);
    }

    ResponseWrapper<?> buildNeedAuthResponse(RequestWrapper<?> request) {
        return buildResponse(request, null, ASAPRespCodes.AUTH_NEED_AUTH);
    }

    ResponseWrapper<?> buildNeedExchangeResponse(RequestWrapper<?> request) {
        return buildResponse(request, null, ASAPRespCodes.NEED_EXCHANGE);
    }
}
