/*
 * Integer constants 0, 1 and 2 used as key-type selector values.
 */
package com.dorvafen.yapi.card.mifare;

public class M1KeyType {
    public static final int KEY_A=0x00;
    public static final int KEY_B=0x01;

    public static final int KEY_C=0x02;
}
