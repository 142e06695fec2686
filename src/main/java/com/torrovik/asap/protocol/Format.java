/*
 * Data formats for field values. The JsonProperty names give the lowercase fmt values str, int,
 * dbl, bin and b64.
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum Format {
    @JsonProperty("str")
    STR,
    @JsonProperty("int")
    INT,
    @JsonProperty("dbl")
    DBL,
    @JsonProperty("bin")
    BIN,
    @JsonProperty("b64")
    B64
}
