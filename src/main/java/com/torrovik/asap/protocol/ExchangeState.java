/*
 * Message types written to the head TYPE element. Each JsonProperty name equals the constant name,
 * so the XML text is exactly, for example, SETDATAEXCHANGE.
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ExchangeState {
    @JsonProperty("INIT")
    INIT,
    @JsonProperty("AUTH")
    AUTH,
    @JsonProperty("XCHG")
    XCHG,
    @JsonProperty("GETDATAEXCHANGE")
    GETDATAEXCHANGE,
    @JsonProperty("SETDATAEXCHANGE")
    SETDATAEXCHANGE,
}
