/*
 * Carries an OkHttp request through the ASAP server instead of a socket. execute waits for the
 * server, packs the URL, method, content type and POST body into a HostData, exchanges it, and
 * wraps the returned bytes in a synthetic 200 response. init stores the Context passed to every
 * exchange and takes a first look at the server; if no server is there yet, execute polls for it.
 * The single INSTANCE shares the server and context fields across callers.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.server.AsapServer;
import com.sdk.common.services.MacInterceptor;

import java.io.IOException;

import app.crypto.errors.CryptoException;
import terminal.errors.InitializationException;
import terminal.errors.TerminalException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class AriaHttpClient  {

    public static final AriaHttpClient INSTANCE = new AriaHttpClient();
    protected final String className = getClass().getCanonicalName();

    private MacInterceptor macInterceptor = new MacInterceptor();
    private Context context;

    private AsapServer server;


    /**
     * Yields an empty string when the request has no body or the body has no media type; execute
     * then gives the response body no media type.
     */
    private String contentTypeOf(Request request) {
        return request.body() != null && request.body().contentType() != null
                ? request.body().contentType().toString() : "";
    }


    private AriaHttpClient() {

    }


    // Polls once per second until the ASAP server instance becomes available.
    private void waitForServer(int timeoutInSeconds)
            throws InitializationException {

        if (server != null) {
            return;
        }

        // With timeoutInSeconds 60 the loop sleeps at most 60 times, checking the field and then
        // asking for the instance after each sleep, before giving up with InitializationException.
        int count = 0;
        while (count++ < timeoutInSeconds) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (server != null) {
                return;
            }
            server = AsapServer.peekInstance();
        }

        throw new InitializationException();
    }


    public Response execute(Request okRequest) throws IOException {

        try {
            waitForServer(60);
        } catch (InitializationException e) {
            throw new IOException("ASAPServer not init");
        }

        // Only POST bodies are copied into the buffer; for GET and other methods HostData gets a
        // null body even if the request carries one.
        Buffer body = null;
        String contentType = contentTypeOf(okRequest);
        if ("POST".equalsIgnoreCase(okRequest.method())) {
            body = new Buffer();
            okRequest.body().writeTo(body);
        }

        HostData hostData =
                new HostData(okRequest.url().toString(), okRequest.method(), contentType,
                        body == null ? null : body.readByteArray());

        try {
            HostData hostDataResponse = server.exchange(context, hostData);
            // A non-zero error code from the server becomes an IOException carrying that code, so
            // the caller sees it like a network failure.
            if (hostDataResponse.getError() != 0) {
                throw new IOException("Error exchange - " + hostDataResponse.getError());
            }
            Response.Builder responseBuilder = new Response.Builder();
            // On success the status is always 200 OK over HTTP/1.1, and the body's media type is
            // the request's content type, not one reported by the server.
            responseBuilder.code(200)
                    .message("OK")
                    .request(okRequest)
                    .protocol(Protocol.HTTP_1_1)
                    .body(ResponseBody.create(contentType.isEmpty() ? null : MediaType.parse(contentType),
                            hostDataResponse.getData()));

            return responseBuilder.build();
        } catch (CryptoException e) {
            throw new IOException("Error exchange - 1000");
        }

    }

    public void init(Context context) throws TerminalException {
        this.context = context;
        server = AsapServer.peekInstance();
    }


}
