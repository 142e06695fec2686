/*
 * Defines a Response subclass with no fields of its own, built with the value 0 whether or not a
 * request is passed.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.request.ExchangeRequest;

public class ExchangeResponse extends Response {

    public ExchangeResponse() {
        super(0);
    }

    public ExchangeResponse(ExchangeRequest request) {
        super(0);
    }

    @Override
    public String toString() {
        return "ExchangeResponse" + "(" + ")";
    }
}
