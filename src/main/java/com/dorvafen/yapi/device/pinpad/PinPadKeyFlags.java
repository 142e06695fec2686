/*
 * Three int constants, 1, 3 and 4, named only by their values.
 */
package com.dorvafen.yapi.device.pinpad;

public class PinPadKeyFlags {
    public static final int VALUE_ONE = 1;
    public static final int VALUE_THREE = 3;
    public static final int VALUE_FOUR = 4;

}
