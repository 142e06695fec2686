/*
 * The two msgType values that RequestDeserializer treats as list queries. Each constant's Gson
 * name equals its stored value, and fromValue maps a string back to a constant.
 */
package com.sdk.common.cashbox.privat;

import com.google.gson.annotations.SerializedName;

public enum ListMethodType {

    @SerializedName("getMerchantList")
    GET_MERCHANT_LIST("getMerchantList"),

    @SerializedName("getMaskList")
    GET_MASK_LIST("getMaskList");

    private final String value;

    ListMethodType(String value) {
        this.value = value;
    }

    /**
     * Scans the constants linearly and returns null for unknown or null input instead of throwing.
     */
    public static ListMethodType fromValue(String value) {
        for (ListMethodType item : values()) {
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
