/*
 * Performs the GETDATAEXCHANGE round trip. It sends an empty GetDataExchangeRequest, signed with a
 * digest keyed by the AuthResult session key and carrying its encryptedAuthRandom in the head. It
 * then validates the reply and deserializes it as GetDataExchangeResponse. Checks run in order:
 * null reply, missing head or tail, error code, request id, then signature, and the first failure
 * throws.
 */
package com.torrovik.asap.client;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.GetDataExchangeRequest;
import com.torrovik.asap.protocol.GetDataExchangeResponse;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.asap.utils.DebugLog;

import app.crypto.errors.CryptoException;
import app.crypto.errors.VerificationException;
import exceptions.BaseTerminalException;
import exceptions.NetworkException;
import exceptions.PrinterException;
import exceptions.ReaderException;
import exceptions.TerminalException;

class GetDataExchanger<F extends IField> {

    private static final String TAG = "com.torrovik.asap.client.f";

    private final Context context;
    private final ExchangeClient<F> exchanger;
    private final CryptoProvider secureChannel;
    /**
     * Drawn in the constructor, which advances the stored counter; the reply's id must equal it,
     * ignoring case.
     */
    private final String requestId;

    GetDataExchanger(@NonNull Context context, CryptoProvider secureChannel, long timeout) {
        this.context = context;
        requestId = RequestIdGenerator.nextRequestId(this.context);
        this.exchanger = new ExchangeClient<>(timeout);
        this.secureChannel = secureChannel;
    }

    @NonNull
    GetDataExchangeResponse exchange(AuthExchanger.AuthResult authResult, Transport tp) throws CryptoException {
        String xmlData = buildRequestXml(authResult);

        ResponseWrapper<F> responseWrapper = null;
        try {
            // On VerificationException only a log line is written and responseWrapper stays null,
            // so parseResponse then throws BaseTerminalException with "Response is null".
            responseWrapper = (ResponseWrapper<F>) exchanger.exchange(context, xmlData, tp);
        } catch (VerificationException e) {
            DebugLog.verbose(context, TAG, String.format("Exchanger exchange %d timeout!", exchanger.getTimeoutMs()));
        }

        return parseResponse(responseWrapper, authResult.getSessionKey());
    }

    private String buildRequestXml(AuthExchanger.AuthResult authResult) throws CryptoException {
        // Head auth comes from the AuthResult, and the request id is this instance's own.
        Head head = new Head("0.2.6:2.1", authResult.getEncryptedAuthRandom(), ExchangeState.GETDATAEXCHANGE, requestId);
        Body body = new Body<>(new FieldsSerializer().serialize(new GetDataExchangeRequest()));
        Tail tail = new Tail("");
        RequestWrapper<F> xchg = new RequestWrapper<>(head, body, tail);

        // Digest over the body XML keyed with the session key; the tail starts empty and gets the
        // Base64 digest as its sign afterwards.
        byte[] digest = secureChannel.digest(authResult.getSessionKey(), xchg.xmlBody());
        xchg.getTail().setSign(Base64Codec.encode(digest));

        return xchg.toXmlString();
    }

    @NonNull
    private GetDataExchangeResponse parseResponse(ResponseWrapper<F> responseWrapper, String sessionKey) throws CryptoException {
        if (responseWrapper == null) {
            throw new BaseTerminalException("Response is null");
        }

        if (responseWrapper.getHead() == null || responseWrapper.getTail() == null) {
            throw new BaseTerminalException("Response head or tail empty");
        }

        // Error 0 continues; 100 gives TerminalException, 200 ReaderException and 401
        // PrinterException, and any other code gives NetworkException with the code in its
        // message.
        switch (responseWrapper.getTail().getError()) {
            case 0:
                break;
            case 100:
                throw new TerminalException();
            case 200:
                throw new ReaderException();
            case 401:
                throw new PrinterException();
            default:
                throw new NetworkException(String.format("GetDataExchange not successful, response code = %d", responseWrapper.getTail().getError()));
        }

        if (requestId.compareToIgnoreCase(responseWrapper.getHead().getId()) != 0) {
            throw new BaseTerminalException("Ids not equals");
        }

        // Checked before deserialization, using the same session key that signed the request.
        verifySignature(responseWrapper, sessionKey);

        FieldsDeserializer fieldsDeserializer = new FieldsDeserializer();
        return fieldsDeserializer.deserialize(responseWrapper, GetDataExchangeResponse.class);
    }

    /**
     * A missing or empty sign and a failed digest check both throw BaseTerminalException.
     */
    private void verifySignature(ResponseWrapper<F> responseWrapper, String sessionKey) throws CryptoException {
        String sign = responseWrapper.getTail().getSign();
        if (sign == null || sign.isEmpty()) {
            throw new BaseTerminalException("Response sign empty");
        }

        boolean valid = this.secureChannel.verifyDigest(sessionKey, responseWrapper.xmlBody(), sign);

        if (!valid) {
            throw new BaseTerminalException("Response sign incorrect");
        }
    }

    public void close() {
        exchanger.close();
    }
}
