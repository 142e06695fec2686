/*
 * Holds the HTTP address, method, header and data fields, codes 3001 to 3004, filled by
 * FieldsDeserializer through the no-arg constructor. The data stays as Base64 text until
 * getHttpDataBytes decodes it.
 */
package com.torrovik.asap.protocol;

import android.util.Base64;

public class GetDataExchangeResponse {

    @ASAPField(fieldCode = ASAPFieldConstants.HTTP_ADDRESS, format = Format.STR)
    private String httpAddress;

    @ASAPField(fieldCode = ASAPFieldConstants.HTTP_METHOD, format = Format.STR)
    private String httpMethod;

    @ASAPField(fieldCode = ASAPFieldConstants.HTTP_HEADER, format = Format.STR)
    private String httpHeader;

    @ASAPField(fieldCode = ASAPFieldConstants.HTTP_DATA, format = Format.B64)
    private String httpData;

    public GetDataExchangeResponse() { }

    public GetDataExchangeResponse(String httpAddress, String httpMethod, String httpHeader, String httpData) {
        this.httpAddress = httpAddress;
        this.httpMethod = httpMethod;
        this.httpHeader = httpHeader;
        this.httpData = httpData;
    }

    public String getHttpAddress() {
        return httpAddress;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getHttpHeader() {
        return httpHeader;
    }

    public String getHttpData() {
        return httpData;
    }

    /**
     * Decodes with Base64.DEFAULT and returns null for null or empty data. Malformed text makes
     * Base64.decode throw IllegalArgumentException.
     */
    public byte[] getHttpDataBytes() {
        if (httpData != null && !httpData.isEmpty()) {
            return Base64.decode(httpData, Base64.DEFAULT);
        }
        return null;
    }
}
