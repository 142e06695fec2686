/*
 * Maps each message-type name used in the cashbox JSON to an enum constant. Gson reads and writes
 * the constants through their SerializedName annotations, while fromValue and getValue give the
 * same string-to-constant mapping for code that holds plain strings.
 */
package com.sdk.common.cashbox.privat;

import com.google.gson.annotations.SerializedName;

public enum MessageType {

    @SerializedName("deviceBusy")
    DEVICE_BUSY("deviceBusy"),

    @SerializedName("interrupt")
    INTERRUPT("interrupt"),

    @SerializedName("interruptTransmitted")
    INTERRUPT_TRANSMITTED("interruptTransmitted"),

    @SerializedName("debug")
    DEBUG("debug"),

    @SerializedName("debugOn")
    DEBUG_ON("debugOn"),

    @SerializedName("debugOFF")
    DEBUG_OFF("debugOFF"),

    @SerializedName("getLastResult")
    GET_LAST_RESULT("getLastResult"),

    @SerializedName("getLastStatMsgCode")
    GET_LAST_STAT_MEG_CODE("getLastStatMsgCode"),

    @SerializedName("getLastStatMsgDescription")
    GET_LAST_STAT_MEG_DESCRIPTION("getLastStatMsgDescription"),

    @SerializedName("identify")
    IDENTIFY("identify");


    private final String value;

    MessageType(String value) {
        this.value = value;
    }

    /**
     * Scans all constants and compares the stored string exactly and case-sensitively. It returns
     * null for an unknown or null value, so callers must check the result; for example "debugOff"
     * returns null because only "debugOFF" matches.
     */
    public static MessageType fromValue(String value) {
        for (MessageType m: MessageType.values()) {
            if (m.value.equals(value)) {
                return m;
            }
        }

        return null;
    }

    public String getValue() {
        return value;
    }
}
