/*
 * Builds a signed SETDATAEXCHANGE request, sends it through an ExchangeClient and turns the reply
 * into a SetDataExchangeResponse. The path runs setDataExchange, buildRequestXml,
 * exchanger.exchange, parseResponse, verifySign, then FieldsDeserializer. The exchange id is made
 * once in the constructor and shared by each request and reply check of this instance. The caller
 * supplies the AuthResult, whose session key both signs the request and verifies the reply.
 */
package com.torrovik.asap.client;

import android.content.Context;

import androidx.annotation.NonNull;

import app.crypto.errors.CryptoException;
import app.crypto.errors.VerificationException;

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
import com.torrovik.asap.protocol.SetDataExchangeRequest;
import com.torrovik.asap.protocol.SetDataExchangeResponse;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.asap.utils.DebugLog;

import exceptions.BaseTerminalException;
import exceptions.NetworkException;

class SetDataExchangeClient<F extends IField> {

    private static final String TAG = "com.torrovik.asap.client.j";

    private final ExchangeClient<F> exchanger;
    private final CryptoProvider signer;
    private final String exchangeId;

    private final Context context;

    SetDataExchangeClient(@NonNull Context context, CryptoProvider signer, long timeoutMs) {
        this.context = context;
        // The id is fixed for the life of the instance, so every call to setDataExchange sends the
        // same ID, and parseResponse expects replies to echo it.
        exchangeId = RequestIdGenerator.nextRequestId(context);
        exchanger = new ExchangeClient<>(timeoutMs);
        this.signer = signer;
    }

    private String buildRequestXml(String fwId, int direction, AuthExchanger.AuthResult authResult) throws CryptoException {
        Head head = new Head(
                "0.2.6:2.1",
                authResult.getEncryptedAuthRandom(),
                ExchangeState.SETDATAEXCHANGE,
                exchangeId);
        // The request fields come from the @ASAPField members of SetDataExchangeRequest, and the
        // field class used follows Wrapper.getFieldClass().
        Body body = new Body<>(new FieldsSerializer().serialize(new SetDataExchangeRequest(fwId, direction)));
        // The tail starts with an empty sign, which is filled in below once the digest over the
        // finished body is known.
        Tail tail = new Tail("");
        RequestWrapper requestWrapper = new RequestWrapper(head, body, tail);
        // The digest is taken after head and body are fixed, because any later change to them
        // would no longer match the sign stored in the tail.
        byte[] sign = signer.digest(authResult.getSessionKey(), requestWrapper.xmlBody());
        requestWrapper.getTail().setSign(Base64Codec.encode(sign));
        return requestWrapper.toXmlString();
    }

    @NonNull
    private SetDataExchangeResponse parseResponse(ResponseWrapper<F> wrapper, String sessionKey) throws CryptoException {

        // A null wrapper is what setDataExchange passes when the exchange threw
        // VerificationException, so that case ends here as "Response is null".
        if (wrapper == null) {
            throw new BaseTerminalException("Response is null");
        }

        if (wrapper.getHead() == null || wrapper.getTail() == null) {
            throw new BaseTerminalException("Response head or tail empty");
        }

        // A non-zero tail error is checked before id and sign, so an error of 300 raises
        // NetworkException with "response code = 300".
        if (wrapper.getTail().getError() != 0) {
            throw new NetworkException(String.format("SetDataExchange not successful, response code = %d", wrapper.getTail().getError()));
        }

        // The id match ignores case, so a reply ID of "ab12" is accepted for an exchange id of
        // "AB12".
        if (exchangeId.compareToIgnoreCase(wrapper.getHead().getId()) != 0) {
            throw new BaseTerminalException("Ids not equals");
        }

        // Deserialization runs only after status, id and sign have all passed.
        verifySign(wrapper, sessionKey);

        return new FieldsDeserializer().deserialize(wrapper, SetDataExchangeResponse.class);
    }

    private void verifySign(ResponseWrapper<F> wrapper, String sessionKey) throws CryptoException {
        String sign = wrapper.getTail().getSign();
        // A missing or empty sign fails at once, without calling verifyDigest.
        if (sign == null || sign.isEmpty()) {
            throw new BaseTerminalException("Response sign empty");
        }

        if (!signer.verifyDigest(sessionKey, wrapper.xmlBody(), sign)) {
            throw new BaseTerminalException("Response sign incorrect");
        }
    }

    public void reset() {
        // The exchanger is final and made only in the constructor, so this instance keeps no way
        // to open a new one.
        exchanger.close();
    }

    @NonNull
    SetDataExchangeResponse setDataExchange(
            String fwId,
            int direction,
            AuthExchanger.AuthResult authResult,
            Transport transport
    ) throws CryptoException {

        String requestXml = buildRequestXml(fwId, direction, authResult);

        ResponseWrapper<F> responseWrapper = null;
        try {
            // Only VerificationException is caught. It is logged with the configured timeout and
            // leaves responseWrapper null, so parseResponse throws. Any other exception passes
            // straight to the caller.
            responseWrapper = exchanger.exchange(context, requestXml, transport);
        } catch (VerificationException e) {
            DebugLog.verbose(context, TAG,  String.format("Exchanger exchange %d timeout!", exchanger.getTimeoutMs()));
        }
        return parseResponse(responseWrapper, authResult.getSessionKey());
    }

}
