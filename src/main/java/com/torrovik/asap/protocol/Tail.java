package com.torrovik.asap.protocol;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * TAIL of a request: the Base64 signature of the message, in the SIGN element.
 */
public class Tail {
    @JacksonXmlProperty(localName = "SIGN")
    private String sign;

    public Tail() {}

    public Tail(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
