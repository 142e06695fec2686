/*
 * Two int constants, 0 and 1, each named only by its value.
 */
package com.dorvafen.yapi.device.pinpad;

public class PinPadInputFlags {
    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;

}
