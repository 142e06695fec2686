/*
 * Performs one signed XCHG round trip after authentication. It serializes a caller's Request into
 * an XML body, signs it with a digest keyed by the AuthResult session key, sends it through
 * ExchangeClient, and turns the reply into an instance of responseClass. The reply is accepted
 * only if its error code is 0, its head auth equals the AuthResult's encryptedAuthRandom, its id
 * matches this instance's request id ignoring case, and its tail sign verifies over the body XML.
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
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.response.Response;
import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.asap.utils.DebugLog;

import app.crypto.errors.CryptoException;
import app.crypto.errors.VerificationException;
import exceptions.BaseTerminalException;
import exceptions.DeviceException;
import exceptions.FatalTerminalException;
import exceptions.NetworkException;
import exceptions.ReaderException;
import exceptions.TerminalException;

class GenericExchanger<F extends IField, T_RESPONSE extends Response> {

    private static final String TAG = "com.torrovik.asap.client.e";

    private final Context context;
    private final ExchangeClient<F> exchanger;
    private final CryptoProvider secureChannel;
    private final String requestId;
    /**
     * Target type for FieldsDeserializer; the unchecked cast in parseResponse relies on it
     * matching T_RESPONSE.
     */
    Class<T_RESPONSE> responseClass;

    GenericExchanger(@NonNull Context context, boolean reuseRequestId, Class<T_RESPONSE> responseClass, CryptoProvider secureChannel, long timeout) {
        this.context = context;
        // With reuseRequestId the last stored id is sent again and the counter is not advanced;
        // otherwise the counter is advanced and the new id is used.
        requestId = reuseRequestId
                ? RequestIdGenerator.getStoredRequestId(this.context)
                : RequestIdGenerator.nextRequestId(this.context);
        this.exchanger = new ExchangeClient<>(timeout);
        this.responseClass = responseClass;
        this.secureChannel = secureChannel;
    }

    @NonNull
    T_RESPONSE exchange(Request request, AuthExchanger.AuthResult authResult, Transport tp) throws CryptoException {
        String xmlData = buildRequestXml(request, authResult);

        ResponseWrapper<F> responseWrapper;

        try {
            // A VerificationException is reported as FatalTerminalException naming the timeout,
            // e.g. "Exchanger exchange 60000 timeout!" for a 60000 ms timeout.
            responseWrapper = (ResponseWrapper<F>) exchanger.exchange(context, xmlData, tp);
        } catch (VerificationException e) {
            String errorMsg = String.format("Exchanger exchange %d timeout!", exchanger.getTimeoutMs());
            DebugLog.verbose(context, TAG, errorMsg);
            throw new FatalTerminalException(errorMsg);
        }

        return parseResponse(responseWrapper, authResult);
    }

    private String buildRequestXml(Request request, AuthExchanger.AuthResult authResult) throws CryptoException {
        String sessionKey = authResult.getSessionKey();

        // The head auth is the AuthResult's encryptedAuthRandom, which the reply must echo.
        Head head = new Head("0.2.6:2.1", authResult.getEncryptedAuthRandom(), ExchangeState.XCHG, requestId);
        Body body = new Body<>(new FieldsSerializer().serialize(request));
        Tail tail = new Tail("");
        RequestWrapper<F> xchg = new RequestWrapper<>(head, body, tail);

        // The sign is set on the initially empty tail only after the keyed digest of the body XML
        // is computed.
        byte[] digest = secureChannel.digest(sessionKey, xchg.xmlBody());
        xchg.getTail().setSign(Base64Codec.encode(digest));

        return xchg.toXmlString();
    }

    @NonNull
    private T_RESPONSE parseResponse(ResponseWrapper<F> responseWrapper, AuthExchanger.AuthResult authResult) throws CryptoException {
        if (responseWrapper == null) {
            throw new BaseTerminalException("Response is null");
        }

        if (responseWrapper.getHead() == null || responseWrapper.getTail() == null) {
            throw new BaseTerminalException("Response head or tail empty");
        }

        // Error 0 continues, and 100, 200 and 400 map to TerminalException, DeviceException and
        // ReaderException. Any other code becomes NetworkException.
        switch (responseWrapper.getTail().getError()) {
            case 0:
                break;
            case 100:
                throw new TerminalException();
            case 200:
                throw new DeviceException();
            case 400:
                throw new ReaderException();
            default:
                throw new NetworkException(String.format("Auth not successful, response code = %d", responseWrapper.getTail().getError()));
        }

        if (!authResult.getEncryptedAuthRandom().equals(responseWrapper.getHead().getAuth())) {
            throw new BaseTerminalException("EncryptedXchgRandom not equals");
        }

        if (requestId.compareToIgnoreCase(responseWrapper.getHead().getId()) != 0) {
            throw new BaseTerminalException("Ids not equals");
        }

        // The signature is checked before deserialization, so an unverified body is never
        // converted into a response object.
        verifySignature(authResult.getSessionKey(), responseWrapper);

        FieldsDeserializer fieldsDeserializer = new FieldsDeserializer();
        return (T_RESPONSE) fieldsDeserializer.deserialize(responseWrapper, this.responseClass);
    }

    /**
     * An empty or missing sign and a failed keyed-digest check both end in BaseTerminalException.
     */
    private void verifySignature(String sessionKey, ResponseWrapper<F> responseWrapper) throws CryptoException {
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
