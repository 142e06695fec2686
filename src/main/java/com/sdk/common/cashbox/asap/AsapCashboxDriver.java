/*
 * Drives the ASAP protocol by installing a handler that turns each request into an ECR command,
 * passes the command to the listener, and turns the listener's result back into an ASAP response.
 */
package com.sdk.common.cashbox.asap;

import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.response.Response;
import com.sdk.common.CashboxSettings;
import com.sdk.common.cashbox.CashboxDriver;
import com.sdk.common.cashbox.RequestHandler;

public class AsapCashboxDriver extends CashboxDriver {
    @Override
    public CashboxSettings.ECRSettings.CashRegisterProtocol getProtocol() {
        return CashboxSettings.ECRSettings.CashRegisterProtocol.ASAP;
    }

    private AsapProtocolConverter converter = new AsapProtocolConverter();

    public AsapCashboxDriver() {
        // Request -> ECR command -> listener -> ECR result -> response
        setHandler((RequestHandler<Request, Response>) request -> {
            AsapProtocolConverter converter = this.converter;
            // The listener field is read when a request arrives, not when the constructor runs, so
            // setListener must be called before the first request; with a null listener this line
            // throws NullPointerException.
            return converter.toResponse(listener.handle(converter.toCommand(request)), request);
        });
    }
}
