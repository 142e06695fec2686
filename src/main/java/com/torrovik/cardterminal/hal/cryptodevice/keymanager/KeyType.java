/*
 * Key categories AbstractKeyManager routes on; all but DEFAULT have their own storage accessor.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

public enum KeyType {

    TEMP,
    KLK,
    MMAC,
    MPIN,
    SMAC,
    DK,
    SPIN,
    SYMMETRIC,
    LOG,
    DEFAULT
}
