/*
 * Integer constants 0 and 1 naming the two card modes, A and B.
 */
package com.dorvafen.yapi.card.mifare;

public class M1Mode {

    /*A卡（CPU卡）*/
    public static final int MODE_A=0X00;

    /*B卡（身份证等）*/
    public static final int MODE_B=0X01;

}
