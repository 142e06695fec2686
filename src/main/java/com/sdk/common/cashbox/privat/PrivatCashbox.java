/*
 * Cashbox driver for the PRIVAT protocol. Its constructor installs a handler that parses a JSON
 * request string into a PrivateRequest, runs it against the driver's listener and returns the
 * response bytes followed by a zero byte. Requests whose isLocal is true are serialized through
 * the inProgress flag, so only one runs at a time, and a local request that arrives meanwhile gets
 * that request's busy response. Non-local requests run without this check.
 */
package com.sdk.common.cashbox.privat;

import android.util.Log;

import com.torrovik.utils.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.CashboxSettings;
import com.sdk.common.cashbox.CashboxDriver;
import com.sdk.common.cashbox.RequestHandler;
import com.sdk.common.cashbox.privat.requests.PrivateRequest;

import java.util.concurrent.atomic.AtomicBoolean;

public class PrivatCashbox extends CashboxDriver {

    private static final String LOG_TAG = "com.sdk.common.cashbox.privat.g";

    /**
     * Shared by all handler calls on this instance. It is set while a local request runs and
     * cleared afterwards, whether handle returns or throws.
     */
    private AtomicBoolean inProgress = new AtomicBoolean(false);

    private static final byte NULL_BYTE = 0;

    public PrivatCashbox() {
        setHandler((RequestHandler<String, byte[]>) content -> {
            PrivateRequest request = null;
            byte[] result = null;
            try {
                // If parsing fails or yields no request, the resulting exception is caught while
                // request is still null, so the handler returns null.
                request = parseRequest(content);
                if (request.isLocal()) {
                    if (inProgress.compareAndSet(false, true)) {
                        result = request.handle(listener);
                        inProgress.set(false);
                    } else {
                        result = request.buildBusyResponse();
                    }
                } else {
                    result = request.handle(listener);
                }
            } catch (Exception ex) {
                Logger.instance().e(LOG_TAG, Log.getStackTraceString(ex));
                if (request != null) {
                    request.setError(true);
                    if (request.isLocal()) {
                        inProgress.set(false);
                    }
                    result = request.handle(listener);
                }
            }

            // Ответ завершается нулевым байтом
            if (result != null) {
                byte[] newResponse = new byte[result.length + 1];
                System.arraycopy(result, 0, newResponse, 0, result.length);
                newResponse[result.length] = NULL_BYTE;
                return newResponse;
            } else {
                return null;
            }
        });
    }

    @Override
    public CashboxSettings.ECRSettings.CashRegisterProtocol getProtocol() {
        return CashboxSettings.ECRSettings.CashRegisterProtocol.PRIVAT;
    }

    /**
     * Builds a new Gson on each call, using RequestDeserializer as the PrivateRequest adapter. The
     * Expose filter set here does not carry over to the separate Gson that RequestDeserializer
     * builds to bind the concrete class.
     */
    public static PrivateRequest parseRequest(String str) {
        Gson gson = new GsonBuilder().
                registerTypeAdapter(PrivateRequest.class, new RequestDeserializer()).
                excludeFieldsWithoutExposeAnnotation().
                create();
        return gson.fromJson(str, PrivateRequest.class);
    }
}
