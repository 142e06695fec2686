/*
 * Base for runnable transports: a subclass passes each incoming Req to the handler set here and
 * sends back its Res; stop does nothing unless overridden.
 */
package com.sdk.common.cashbox.transport;

import com.sdk.common.cashbox.RequestHandler;

public abstract class Transport<Req,Res> implements Runnable
{
    private RequestHandler<Req,Res> handler;

    public void setHandler(RequestHandler<Req,Res> handler)
    {
        this.handler = handler;
    }

    public RequestHandler<Req,Res> getHandler()
    {
        return this.handler;
    }

    public void stop()
    {
        // override
    }
}
