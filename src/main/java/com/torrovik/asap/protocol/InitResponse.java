/*
 * Carries the pem and encryptedAuthRandom strings, annotated as field codes 1000 (STR) and 1001
 * (BIN); pem uses the same code and format as in InitRequest.
 */
package com.torrovik.asap.protocol;

public class InitResponse {

    @ASAPField(fieldCode = 1000, format = Format.STR)
    private String pem;

    @ASAPField(fieldCode = 1001, format = Format.BIN)
    private String encryptedAuthRandom;

    public InitResponse() { }

    public InitResponse(String pem, String encryptedAuthRandom) {
        this.pem = pem;
        this.encryptedAuthRandom = encryptedAuthRandom;
    }

    public String getPem() {
        return pem;
    }

    public String getEncryptedAuthRandom() {
        return encryptedAuthRandom;
    }
}
