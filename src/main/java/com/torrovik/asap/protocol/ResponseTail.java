package com.torrovik.asap.protocol;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * TAIL of a response: the Base64 signature (SIGN), the result code (ERROR, see ASAPRespCodes) and
 * its text (MSG).
 */
public class ResponseTail {
    @JacksonXmlProperty(localName = "SIGN")
    private String sign;

    @JacksonXmlProperty(localName = "ERROR")
    private Integer error;

    @JacksonXmlProperty(localName = "MSG")
    private String msg;

    public ResponseTail() {}

    public ResponseTail(String sign, int error, String msg) {
        this.sign = sign;
        this.error = error;
        this.msg = msg;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Integer getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }
}
