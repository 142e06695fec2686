/*
 * Byte values for PIN pad keys. The digits use ASCII 0x30 to 0x39, so DIGIT_n minus DIGIT_0 gives
 * n. The control keys use ASCII control codes: 0x0D carriage return for enter, 0x08 for backspace
 * and 0x18 for cancel.
 */
package com.dorvafen.yapi.device.pinpad;

/**
 * 密码引擎键值
 */
public class PinPadKeyCodes {
    /**
     * 0
     */
    public static final byte DIGIT_0 = 0x30;
    /**
     * 1
     */
    public static final byte DIGIT_1 = 0x31;
    /**
     * 2
     */
    public static final byte DIGIT_2 = 0x32;
    /**
     * 3
     */
    public static final byte DIGIT_3 = 0x33;
    /**
     * 4
     */
    public static final byte DIGIT_4 = 0x34;
    /**
     * 5
     */
    public static final byte DIGIT_5 = 0x35;
    /**
     * 6
     */
    public static final byte DIGIT_6 = 0x36;
    /**
     * 7
     */
    public static final byte DIGIT_7 = 0x37;
    /**
     * 8
     */
    public static final byte DIGIT_8 = 0x38;
    /**
     * 9
     */
    public static final byte DIGIT_9 = 0x39;
    /**
     * *
     */
    public static final byte STAR = 0x2A;
    /**
     * #
     */
    public static final byte HASH = 0x23;
    /**
     * 取消
     */
    public static final byte CANCEL = 0x18;
    /**
     * 回退
     */
    public static final byte BACKSPACE = 0x08;
    /**
     * Value -2, matching the code the onSendKey documentation gives for no key entered. Being
     * negative, it cannot collide with any of the ASCII-range codes here.
     */
    public static final byte SPECIAL_NEG_TWO = -0x02;
    /**
     * 确认
     */
    public static final byte ENTER = 0x0D;

}
