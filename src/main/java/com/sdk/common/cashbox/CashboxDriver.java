/*
 * Holds a driver's command listener and request handler and makes each subclass name its
 * cash-register protocol. AsapCashboxDriver installs its handler in its constructor, and that
 * handler reads the protected listener field on every call.
 */
package com.sdk.common.cashbox;

import com.sdk.common.CashboxService.CommandHandler;
import com.sdk.common.CashboxSettings;

public abstract class CashboxDriver {
    protected CommandHandler listener;

    protected RequestHandler handler;

    public abstract CashboxSettings.ECRSettings.CashRegisterProtocol getProtocol();

    public void setListener(CommandHandler listener) {
        this.listener = listener;
    }

    public CommandHandler getListener() {
        return listener;
    }

    public RequestHandler getHandler() {
        return handler;
    }

    public void setHandler(RequestHandler handler) {
        this.handler = handler;
    }
}
