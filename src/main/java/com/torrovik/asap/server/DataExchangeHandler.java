/*
 * Builds signed replies to GETDATAEXCHANGE and SETDATAEXCHANGE requests and keeps the last reply
 * and its error code between calls. A caller sets the mode with setGet, the signing provider with
 * setSigner and the key with setKey. It then runs checkRequest and checkSignature, each of which
 * stores an error reply when it fails, and finally processExchange; getResponse and getErrorCode
 * read the outcome. Every reply, including the fixed-code replyNeed ones, goes through
 * buildResponse, which echoes the request head and signs the body.
 */
package com.torrovik.asap.server;

import android.content.Context;

import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.protocol.ASAPRespCodes;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.GetDataExchangeResponse;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseTail;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.SetDataExchangeResponse;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.utils.Base64Codec;

import app.crypto.errors.CryptoException;
import app.crypto.errors.WrappedCryptoException;

/**
 * the DataExchangeHandler is responsible for handling SETDATAEXCHANGE and GETDATAEXCHANGE messages.
 */
public class DataExchangeHandler extends RequestHandlerBase {
    private final String LOG_TAG = DataExchangeHandler.class.getCanonicalName();
    /**
     * Zero until a check fails; then it holds the CryptoException code that is also written into
     * the reply tail.
     */
    private int errorCode = 0;
    private ResponseHolder response;
    private String key;
    private CryptoProvider signer;
    private boolean isGet;


    /**
     * Clears per-request state; isGet is left as set, so the GET or SET mode carries over to the
     * next request.
     */
    void reset() {
        errorCode = 0;
        response = null;
        key = null;
        signer = null;
    }

    void setKey(String key) {
        this.key = key;
    }

    ResponseHolder getResponse() {
        return response;
    }

    int getErrorCode() {
        return errorCode;
    }

    void checkRequest(RequestWrapper<?> requestWrapper) {

        try {
            validateHead(requestWrapper);
        } catch (CryptoException e) {
            ResponseHolder holder = new ResponseHolder();

            holder.setResponse(buildResponse(requestWrapper, null, e.getCode()));

            response = holder;
            errorCode = e.getCode();
        }
    }

    void checkSignature(RequestWrapper<?> requestWrapper) {
        try {
            verifySignature(requestWrapper);
        } catch (CryptoException e) {
            ResponseHolder holder = new ResponseHolder();

            holder.setResponse(buildResponse(requestWrapper, null, e.getCode()));

            response = holder;
            errorCode = e.getCode();
        }
    }

    /**
     * Wraps a reply built with whatever errorCode the checks left, which is 0 after reset if none
     * failed; in GET mode hostData becomes the reply body.
     */
    void processExchange(Context context, final RequestWrapper<?> wrapper, HostData hostData, final String key) {

        ResponseHolder holder = new ResponseHolder();

        holder.setResponse(buildResponse(wrapper, hostData, errorCode));

        response = holder;
    }

    public ResponseWrapper<?> buildResponse(
            RequestWrapper<?> wrapper,
            HostData hostData,
            int code) {


        String version = wrapper.getHead().getVersion();
        String auth = wrapper.getHead().getAuth();
        // The reply reports the exchange state the handler was configured for with setGet, not one
        // read from the request.
        ExchangeState state = isGet ? ExchangeState.GETDATAEXCHANGE : ExchangeState.SETDATAEXCHANGE;


        Head head = new Head(version, auth, state, wrapper.getHead().getId());

        Object responseBody;
        // Only the code is filled in here; the signature is put on the tail at the end, after the
        // body has been digested.
        ResponseTail tail = new ResponseTail("", code, "");

        if (isGet) {
            // With no host data, as in the error and replyNeed replies, a GET reply has a null
            // body.
            responseBody = (hostData == null) ? null :
                    new GetDataExchangeResponse(
                            hostData.getAddress(),
                            hostData.getMethod(),
                            hostData.getHeader(),
                            hostData.getDataAsBase64()
                    );
        } else {
            responseBody = new SetDataExchangeResponse();
        }


        ResponseWrapper<?> responseWrapper = wrapper.getResponseWrapper(head, responseBody, tail);



        // If there is no signer or the digest fails, this empty array is encoded and the reply is
        // still returned.
        byte[] sign = new byte[0];
        try {
            if (signer != null) {
                sign = signer.digest(key, responseWrapper.xmlBody());
            }
        }catch (WrappedCryptoException e) {
            // the response goes out with an empty signature
        }

        responseWrapper.getTail().setSign(Base64Codec.encode(sign));



        return responseWrapper;
    }

    /**
     * Passes no host data, so in GET mode the reply body is null and only the code tells the peer
     * what is expected.
     */
    ResponseWrapper<?> replyNeedInit(RequestWrapper<?> requestWrapper) {
        return buildResponse(requestWrapper, null, ASAPRespCodes.INIT_NEED_INIT);
    }

    ResponseWrapper<?> replyNeedAuth(RequestWrapper<?> requestWrapper) {
        return buildResponse(requestWrapper, null, ASAPRespCodes.AUTH_NEED_AUTH);
    }

    ResponseWrapper<?> replyNeedExchange(RequestWrapper<?> requestWrapper) {
        return buildResponse(requestWrapper, null, ASAPRespCodes.NEED_EXCHANGE);
    }

    ResponseWrapper<?> replyNoExchangeNeeded(RequestWrapper<?> requestWrapper) {
        return buildResponse(requestWrapper, null, ASAPRespCodes.NOT_NEED_EXCHANGE);
    }

    /**
     * Box for a single reply; each check or processExchange creates a new one rather than changing
     * the old one.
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
     * Rejects with code 300 when the tail is missing, its sign is null or empty, or the digest of
     * xmlBody() under key does not match it; setSigner and setKey must have been called first.
     */
    private void verifySignature(RequestWrapper<?> request) throws CryptoException {
        String sign = null;

        Tail tail = request.getTail();
        if (tail != null) {
            sign = tail.getSign();
        }

        if (sign == null || sign.isEmpty())
            throw new CryptoException(300);


        boolean check = signer.verifyDigest(key, request.xmlBody(), request.getTail().getSign());
        if (!check)
            throw new CryptoException(300);

    }

    public void setSigner(CryptoProvider signer) {
        this.signer = signer;
    }

    public void setGet(boolean get) {
        isGet = get;
    }
}
