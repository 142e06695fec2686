// Stand-in for the constants class of the P2 pay service's client library (not in the tree, not served by a
// registry). Only the card types the HAL names; the values are bit flags, since the HAL ORs them into one
// checkCard mask.
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {

    public enum CardType {
        MAGNETIC(1),
        IC(2),
        NFC(4),
        PSAM0(16),
        SAM1(32),
        MIFARE_DESFIRE(64);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
