/*
 * Lists the cycle modes, each holding its own name as a string value that fromValue maps back to
 * the constant.
 */
package com.sdk.common.utils.database.room.bankparameters.entities;

public enum CycleMode {
    CYCLE_PRIMARY("CYCLE_PRIMARY"),
    CYCLE_SUCCESS("CYCLE_SUCCESS"),
    PRIMARY_ONLY("PRIMARY_ONLY");

    private final String value;

    CycleMode(String value) {
        this.value = value;
    }

    /**
     * Matches the exact, case-sensitive name and returns null for any other string. A null
     * argument throws NullPointerException from the string switch.
     */
    public static CycleMode fromValue(String s) {
        switch(s) {
            case "CYCLE_SUCCESS":
                return CYCLE_SUCCESS;
            case "CYCLE_PRIMARY":
                return CYCLE_PRIMARY;
            case "PRIMARY_ONLY":
                return PRIMARY_ONLY;
            default:
                return null;
        }
    }

    public String getValue() {
        return value;
    }
}
