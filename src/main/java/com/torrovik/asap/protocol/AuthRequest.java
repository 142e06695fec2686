/*
 * Carries one string under CONTROL_DATA_CODE in BIN format, which matches the map entry for that
 * code, so serialization passes its format check.
 */
package com.torrovik.asap.protocol;

public class AuthRequest {

    @ASAPField(fieldCode = ASAPFieldConstants.CONTROL_DATA_CODE, format = Format.BIN)
    private String encryptedAuthRandom2;

    public AuthRequest() {}

    public AuthRequest(String encryptedAuthRandom2) {
        this.encryptedAuthRandom2 = encryptedAuthRandom2;
    }

    public String getEncryptedAuthRandom2() {
        return encryptedAuthRandom2;
    }
}
