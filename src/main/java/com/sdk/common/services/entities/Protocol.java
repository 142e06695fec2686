/*
 * Ties each protocol to its lowercase scheme text; lookup matches that text, so "https" finds
 * HTTPS but "HTTPS" gives null, and fromInt maps 0 and 1 in declaration order, else null.
 */
package com.sdk.common.services.entities;

public enum Protocol {
    HTTP("http"),
    HTTPS("https");

    String value;

    Protocol(String value) {
        this.value = value;
    }

    public static Protocol lookup(String s) {
        for (Protocol benchmark:Protocol.values()) {
            if (benchmark.value().equals(s)) {
                return benchmark;
            }
        }
        return null;
    }

    public String value() {
        return value;
    }

    public static Protocol fromInt(int i){
        switch(i){
            case 0:
                return HTTP;
            case 1:
                return HTTPS;
            default:
                return null;
        }
    }
}
