/*
 * Request that carries a Base64 payload in field 3004 and an integer error code in field 3005,
 * with a helper that decodes the payload.
 */
package com.torrovik.asap.protocol;

import android.util.Base64;

public class SetDataExchangeRequest {

    @ASAPField(fieldCode = 3004, format = Format.B64)
    private String httpData;

    @ASAPField(fieldCode = 3005, format = Format.INT)
    private int httpError;

    public SetDataExchangeRequest(){

    }

    public SetDataExchangeRequest(String httpData, int httpError) {
        this.httpData = httpData;
        this.httpError = httpError;
    }

    public String getHttpData() {
        return httpData;
    }

    public int getHttpError() {
        return httpError;
    }

    /**
     * Returns null for null or empty data. Otherwise it decodes with Android's DEFAULT Base64
     * flags.
     */
    public byte[] getHttpDataBytes() {
        if (httpData != null && !httpData.isEmpty()) {
            return Base64.decode(httpData, Base64.DEFAULT);
        }

        return null;
    }
}
