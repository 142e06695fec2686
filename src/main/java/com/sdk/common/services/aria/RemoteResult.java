/*
 * Outcome of one native exchange: the HTTP status, the curl code and the response body. parse
 * treats curl code 0 with HTTP 200 as success.
 */
package com.sdk.common.services.aria;

public class RemoteResult {

    public int httpCode;
    public int curlCode;

    public String body;

    public RemoteResult() {

    }

    public RemoteResult(int httpCode, int errorCurlCode, String body) {
        this.httpCode = httpCode;
        this.curlCode = errorCurlCode;
        this.body = body;
    }


}
