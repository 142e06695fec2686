package com.torrovik.asap.protocol.request;

import lombok.ToString;

/**
 * Exchange request, carries no fields of its own.
 */
@ToString
public class ExchangeRequest extends Request
{
}
