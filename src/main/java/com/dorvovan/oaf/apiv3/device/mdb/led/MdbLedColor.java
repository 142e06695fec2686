/*
 * Twelve MDB LEDs; MdbLedControllerImpl sends ordinal plus one, so reordering changes the LED
 * addressed.
 */
package com.dorvovan.oaf.apiv3.device.mdb.led;

public enum MdbLedColor {
    RF_BLUE,    //0
    RF_YELLOW,  //1
    RF_GREEN,   //2
    RF_RED,     //3
    IC_BLUE,    //4
    IC_GREEN,   //5
    IC_RED,     //6
    MAG_BLUE,   //7
    MAG_GREEN,  //8
    MAG_RED,    //9
    SYS_GREEN,  //10
    SYS_RED,    //11
}
