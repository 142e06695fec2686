/*
 * Maps the integer codes 0 to 5 onto named error reasons and back again.
 */
package com.torrovik.asap.protocol.response;

public enum ErrorReason {
    CANCELLED_BY_USER_OR_USER_TIMEOUT(0),
    REFUSED_BY_HOST(1),
    REFUSED_BY_TERMINAL(2),
    NO_ERROR(3),
    OTHER_ERROR(4),
    ATTESTATION_REQUIRED(5);

    public final int value;

    ErrorReason(int value) {
        this.value = value;
    }

    /**
     * Scans the constants in declaration order. fromValue(3) gives NO_ERROR, while an unknown code
     * such as 9 gives null, which callers must handle.
     */
    public static ErrorReason fromValue(int value) {
        for(ErrorReason er : ErrorReason.values()) {
            if(er.value == value) return er;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ErrorReason." + name() +"(value=" + value + ")";
    }
}
