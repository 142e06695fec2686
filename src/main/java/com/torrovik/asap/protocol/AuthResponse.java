/*
 * Target for FieldsDeserializer. It is built through the no-arg constructor and gets the raw
 * string of field 1001 in encryptedXchgRandom.
 */
package com.torrovik.asap.protocol;

public class AuthResponse {

    @ASAPField(fieldCode = ASAPFieldConstants.CONTROL_DATA_CODE, format = Format.BIN)
    private String encryptedXchgRandom;

    public AuthResponse() {}

    public AuthResponse(String encryptedXchgRandom) {
        this.encryptedXchgRandom = encryptedXchgRandom;
    }

    public String getEncryptedXchgRandom() {
        return encryptedXchgRandom;
    }
}
