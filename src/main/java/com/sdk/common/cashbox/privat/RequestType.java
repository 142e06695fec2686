/*
 * Enum form of the request method names, holding the same strings as RequestMethodNames. The
 * SerializedName on each constant lets Gson read and write the wire string directly, and the
 * stored value serves fromValue and getValue. RequestDeserializer keys its table by the raw
 * strings rather than by these constants, so adding a constant here alone does not make a request
 * dispatchable.
 */
package com.sdk.common.cashbox.privat;

import com.google.gson.annotations.SerializedName;

public enum RequestType {

    /**
     * Each SerializedName must equal the constructor argument; otherwise Gson and fromValue would
     * map different strings to the same constant.
     */
    @SerializedName("PingDevice")
    PING_DEVICE("PingDevice"),

    @SerializedName("ServiceMessage")
    SERVICE_MESSAGE("ServiceMessage"),

    @SerializedName("Purchase")
    PURCHASE("Purchase"),

    @SerializedName("Refund")
    REFUND("Refund"),

    @SerializedName("Withdrawal")
    WITHDRAWAL("Withdrawal"),

    @SerializedName("CheckConnection")
    CHECK_CONNECTION("CheckConnection"),

    @SerializedName("GetBalance")
    GET_BALANCE("GetBalance"),

    @SerializedName("Verify")
    VERIFY("Verify"),

    @SerializedName("GetTerminalInfo")
    GET_TERMINAL_INFO("GetTerminalInfo"),

    @SerializedName("ServiceGeneric")
    SERVICE_GENERIC("ServiceGeneric"),

    @SerializedName("PrintHTML")
    PRINT_HTML("PrintHTML"),

    @SerializedName("VerifyCopy")
    VERIFY_COPY("VerifyCopy"),

    @SerializedName("ReadCardBank")
    READ_CARD_BANK("ReadCardBank"),

    @SerializedName("ReadCardDiscount")
    READ_CARD_DISCOUNT("ReadCardDiscount"),

    @SerializedName("Audit")
    AUDIT("Audit"),

    /**
     * values() returns the constants in this declaration order, which fromValue scans. Because all
     * strings differ, the order does not change which constant is found.
     */
    @SerializedName("WithdrawalPartly")
    WITHDRAWAL_PARTLY("WithdrawalPartly"),

    @SerializedName("ServicePbPPrivateRequest")
    SERVICE_PB_P_PRIVATE_REQUEST("ServicePbPPrivateRequest"),

    @SerializedName("ServicePbPperiodPrivateRequest")
    SERVICE_PB_PERIOD_PRIVATE_REQUEST("ServicePbPperiodPrivateRequest"),

    @SerializedName("ServicePbIActPrivateRequest")
    SERVICE_PB_IACT_PRIVATE_REQUEST("ServicePbIActPrivateRequest"),

    @SerializedName("ServiceInstantPbIPrivateRequest")
    SERVICE_INSTANT_PB_I_PRIVATE_REQUEST("ServiceInstantPbIPrivateRequest"),

    @SerializedName("ServiceRefPbIActPrivateRequest")
    SERVICE_REF_PB_IACT_PRIVATE_REQUEST("ServiceRefPbIActPrivateRequest"),

    @SerializedName("ServicePartlyRefPbPPrivateRequest")
    SERVICE_PARTLY_REF_PB_P_PRIVATE_REQUEST("ServicePartlyRefPbPPrivateRequest"),

    @SerializedName("ServicePartlyRefPbPperiodPrivateRequest")
    SERVICE_PARTLY_REF_PB_PERIOD_PRIVATE_REQUEST("ServicePartlyRefPbPperiodPrivateRequest"),

    @SerializedName("ServicePartlyRefPbIPrivateRequest")
    SERVICE_PARTLY_REF_PB_I_PRIVATE_REQUEST("ServicePartlyRefPbIPrivateRequest"),

    @SerializedName("ServiceRefPbPPrivateRequest")
    SERVICE_REF_PB_P_PRIVATE_REQUEST("ServiceRefPbPPrivateRequest"),

    @SerializedName("ServiceRefPbPperiodPrivateRequest")
    SERVICE_REF_PB_PERIOD_PRIVATE_REQUEST("ServiceRefPbPperiodPrivateRequest"),

    @SerializedName("ServiceRefPbIPrivateRequest")
    SERVICE_REF_PB_I_PRIVATE_REQUEST("ServiceRefPbIPrivateRequest"),
    /**
     * The lone semicolon ends the constant list after the trailing comma, so a new constant can be
     * added above it without editing the previous line.
     */
    ;

    private final String value;

    RequestType(String value) {
        this.value = value;
    }

    /**
     * Scans linearly and returns null for unknown, differently cased or null input. Example:
     * "purchase" gives null, while "Purchase" gives PURCHASE.
     */
    public static RequestType fromValue(String value) {
        for (RequestType item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
