/*
 * Three int constants, 0, 1 and 2, each named only by its value.
 */
package com.dorvafen.yapi.device.pinpad;

public class PinPadResultFlags {
    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;

}
