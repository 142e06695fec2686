/*
 * Single-method contract that turns one request into one response; AsapCashboxDriver supplies its
 * handler as a lambda.
 */
package com.sdk.common.cashbox;

public interface RequestHandler<Req, Res> {
    Res process(Req req);

}
