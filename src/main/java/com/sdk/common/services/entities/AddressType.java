/*
 * Maps address kinds to the codes 0 and 1 and back, and finds a kind by name; an unknown code or
 * name gives null.
 */
package com.sdk.common.services.entities;

public enum AddressType {
    IP(0),
    DNS(1);

    private int value;

    AddressType(int value){
        this.value = value;
    }

    public static AddressType fromInt(int i){
        switch(i){
            case 0:
                return IP;
            case 1:
                return DNS;
            default:
                return null;
        }
    }

    public static AddressType lookup(String s) {
        for (AddressType benchmark:AddressType.values()) {
            // Only the input is upper-cased, so "dns" finds DNS; s must not be null.
            if (benchmark.name().equals(s.toUpperCase())) {
                return benchmark;
            }
        }
        return null;
    }

    public int value() {
        return value;
    }
}
