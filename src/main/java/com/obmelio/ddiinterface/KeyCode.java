/*
 * Byte codes for keypad keys. Digits, '*' and '#' use their ASCII character values, so subtracting
 * KEY_0 from a digit key gives its digit: KEY_7 (0x37) minus 0x30 is 7.
 */
package com.obmelio.ddiinterface;

public class KeyCode {
	public static final byte KEY_0 = 0x30;
	public static final byte KEY_1 = 0x31;
	public static final byte KEY_2 = 0x32;
	public static final byte KEY_3 = 0x33;
	public static final byte KEY_4 = 0x34;
	public static final byte KEY_5 = 0x35;
	public static final byte KEY_6 = 0x36;
	public static final byte KEY_7 = 0x37;
	public static final byte KEY_8 = 0x38;
	public static final byte KEY_9 = 0x39;
	public static final byte KEY_STAR = 0x2A; /* '*' */
	public static final byte KEY_HASH = 0x23; /* '#' */
	public static final byte KEY_CANCEL = 0x18;
	public static final byte KEY_BACKSPACE = 0x08; /* 退格键 */
	/**
	 * The cast is required because 0xFE is 254, which does not fit in a Java byte. The stored
	 * value is -2.
	 */
	public static final byte KEY_INVALID = (byte) 0xFE; /* 无键按下 */
	public static final byte KEY_ENTER = 0x0D;
}
