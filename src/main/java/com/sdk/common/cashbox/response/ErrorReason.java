/*
 * Gives each error kind a fixed int code from 0 to 4, which Response stores as a plain number.
 */
package com.sdk.common.cashbox.response;

public enum ErrorReason {
    CANCELLED_BY_USER_OR_USER_TIMEOUT(0), REFUSED_BY_HOST(1), REFUSED_BY_TERMINAL(2), NO_ERROR(3), OTHER_ERROR(4);

    public final int value;

    private ErrorReason(int value) {
        this.value = value;
    }

    /**
     * Scans values() in declaration order; an unmatched code such as 7 yields null instead of
     * throwing.
     */
    public static ErrorReason fromValue(int val) {
        for (ErrorReason er : ErrorReason.values()) {
            if (er.value == val) {
                return er;
            }
        }
        return null;
    }

}
