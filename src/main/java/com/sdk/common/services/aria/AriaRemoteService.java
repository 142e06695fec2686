/*
 * Base for services that talk to the remote side through a native bridge instead of Retrofit.
 * initialize stores the context and the base URL. request logs the outgoing request, hands URL,
 * path, body and destination code to NativeAriaBridge.exchange, and logs the result. parse turns a
 * result into a value or into a TransportException whose code depends on the destination.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.torrovik.common.logger.NativeLogger;
import com.sdk.common.services.BaseConnectionService;
import app.cashbox.exception.TransportException;
import error.codes.NetworkErrorCode;
import terminal.errors.InitializationException;
import terminal.errors.TerminalException;

import java.net.HttpURLConnection;

public abstract class AriaRemoteService extends BaseConnectionService {

    protected Context context;

    /**
     * Empty until initialize runs, so requests made earlier go out with an empty base URL.
     */
    private String baseUrl = "";

    public AriaRemoteService() {
    }

    protected abstract Destination getDestination();

    @Override
    protected void reset() {
    }

    /**
     * The result comes back unchecked; callers pass it to parse to get a value or an error.
     */
    protected RemoteResult request(String relativePath, String reqString, Destination destination) throws InitializationException, TransportException {
        NativeLogger.post(HttpLogEvent.requestLog(baseUrl, relativePath, reqString, context));
        RemoteResult result = new NativeAriaBridge().exchange(baseUrl, relativePath, reqString, destination.value, context);
        NativeLogger.post(HttpLogEvent.responseLog(baseUrl, relativePath, result, context));
        return result;
    }

    /**
     * Returns the bridge's success flag directly, with no logging and no error mapping.
     */
    protected boolean downloadTo(String relativePath, String filePath, Destination destination) {
        return new NativeAriaBridge().download(baseUrl, relativePath, filePath, destination.value, context);
    }

    @Override
    protected void initialize(Context context) throws TerminalException {
        this.context = context;
        baseUrl = getBaseUrl(context);
    }

    /**
     * Succeeds only with a non-null result, HTTP 200 and curl code 0. Any failure inside the
     * parser becomes JSON_SYNTAX.
     */
    protected <T> T parse(RemoteResult result, ResponseParser<T> parser) throws TransportException {
        if (result != null && result.httpCode == HttpURLConnection.HTTP_OK && result.curlCode == 0) {
            return parser.parse();
        } else {
            throw buildError(result);
        }
    }


    /**
     * True only for the three SSL curl codes listed in CurlCodes: 35, 58 and 60.
     */
    protected final boolean isRetryableCode(int code) {
        return code == CurlCodes.CURL_SSL_PEER || code == CurlCodes.CURL_SSL_CERT || code == CurlCodes.CURL_SSL_CONNECT;
    }

    /**
     * Checks run in order: a missing result, then a curl failure, then the HTTP status. A nonzero
     * curl code therefore wins over a non-200 status. Curl and no-response errors carry
     * destination-specific codes, while HTTP and empty-body errors use NetworkErrorCode.
     */
    private TransportException buildError(RemoteResult result) {
        if (result == null) {
            return new TransportException(createCode(BaseError.CODE_NO_RESPONSE, getDestination()));
        }
        if (result.curlCode != 0) {
            return new TransportException(createCode(result.curlCode, getDestination()));
        }
        if (result.httpCode != HttpURLConnection.HTTP_OK) {
            return new TransportException(NetworkErrorCode.HTTP_ERROR, String.valueOf(result.httpCode));
        }
        if (result.body == null) {
            return new TransportException(NetworkErrorCode.EMPTY_RESPONSE);
        }
        return new TransportException(createCode(BaseError.CODE_SUCCESS, getDestination()));
    }

    /**
     * Both Destination constants are handled: CA gives CaError and ARIA gives AriaError.
     */
    private BaseError createCode(int value, Destination destination) {
        if (destination == Destination.ARIA) {
            return new AriaError(value);
        } else if (destination == Destination.CA) {
            return new CaError(value);
        }
        return null;
    }

    /**
     * value is the integer handed to the native bridge: 0 for CA, 1 for ARIA.
     */
    public enum Destination {
        CA(0), ARIA(1);

        public final int value;

        Destination(int code) {
            value = code;
        }
    }

    protected static class CurlCodes {
        public static final int CURL_SSL_PEER = 60;
        public static final int CURL_SSL_CONNECT = 35;
        public static final int CURL_SSL_CERT = 58;
    }

    public abstract static class ResponseParser<T> {

        protected ResponseParser() {

        }

        public abstract T parseBody();

        /**
         * Any exception from parseBody, not only a JSON error, becomes a JSON_SYNTAX
         * TransportException.
         */
        public T parse() throws TransportException {
            try {
                return parseBody();
            } catch (Exception e) {
                throw new TransportException(NetworkErrorCode.JSON_SYNTAX);
            }
        }

    }

    public abstract static class BaseError implements ErrorCode {

        public static final int CODE_SUCCESS = 100;
        public static final int CODE_NO_RESPONSE = 101;

        private final int code;

        BaseError(int code) {
            this.code = code;
        }

        @Override
        public int getValue() {
            return code;
        }
    }

    public static class CaError extends BaseError {

        CaError(int code) {
            super(code);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_CURL_CA;
        }

        @Override
        public String code() {
            // The module value is scaled by 1000 and the error value added. A module value m with
            // curl code 60 gives the decimal string of m*1000+60.
            return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
        }
    }

    public static class AriaError extends BaseError {

        AriaError(int code) {
            super(code);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_CURL_ARIA;
        }

        @Override
        public String code() {
            return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
        }
    }


}
