/*
 * Lists connection kinds with codes 0 to 4 and converts from a code or an exact name, giving null
 * when unknown. It also defines a fallback chain: from ANY, getNextFromTerminal gives ETHERNET,
 * then WIFI, then GSM, after which hasNextFromTerminal is false.
 */
package com.sdk.common.services.entities;

/**
 * Type of connection.
 * ANY: any available connection
 */
public enum ConnectionType {
    ANY(0),
    WIFI(1),
    GSM(2),
    ETHERNET(3),
    PCH(4);

    private int value;

    ConnectionType(int value){
        this.value = value;
    }

    public static ConnectionType lookup(String s) {
        for (ConnectionType benchmark:ConnectionType.values()) {
            // Case-sensitive, so "wifi" gives null, and a null s also gives null rather than
            // throwing.
            if (benchmark.name().equals(s)) {
                return benchmark;
            }
        }
        return null;
    }

    public static ConnectionType fromInt(int i){
        switch(i){
            case 0:
                return ANY;
            case 1:
                return WIFI;
            case 2:
                return GSM;
            case 3:
                return ETHERNET;
            case 4:
                return PCH;
            default:
                return null;
        }
    }

    public int value() {
        return value;
    }

    public ConnectionType getNextFromTerminal() {
        // Codes 2 (GSM) and 4 (PCH) have no successor, so they end the chain.
        switch (value) {
            case 0:
                return ETHERNET;
            case 1:
                return GSM;
            case 3:
                return WIFI;
            default:
                return null;
        }
    }

    public boolean hasNextFromTerminal() {
        return getNextFromTerminal() != null;
    }

    public boolean hasMultiVariants() {
        return value == ANY.value();
    }
}
