package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 数字键盘功能键编码
 */
public class KeypadCodes
{
    /**
     * 数字键0
     */
    public static final byte KEY_0         = 0x30;

    /**
     * 数字键1
     */
    public static final byte KEY_1         = 0x31;

    /**
     * 数字键2
     */
    public static final byte KEY_2         = 0x32;

    /**
     * 数字键3
     */
    public static final byte KEY_3         = 0x33;

    /**
     * 数字键4
     */
    public static final byte KEY_4         = 0x34;

    /**
     * 数字键5
     */
    public static final byte KEY_5         = 0x35;

    /**
     * 数字键6
     */
    public static final byte KEY_6         = 0x36;

    /**
     * 数字键7
     */
    public static final byte KEY_7         = 0x37;

    /**
     * 数字键8
     */
    public static final byte KEY_8         = 0x38;

    /**
     * 数字键9
     */
    public static final byte KEY_9         = 0x39;

    /**
     * *号功能键
     */
    public static final byte KEY_STAR      = 0x2A;

    /**
     * #号功能键
     */
    public static final byte KEY_HASH      = 0x23;

    /**
     * 取消
     */
    public static final byte KEY_CANCEL      = 0x18;

    /**
     * 退格
     */
    public static final byte KEY_BACKSPACE      = 0x08;

    /**
     * 清除
     */
    public static final byte KEY_CLEAR      = (byte)0xfe;

    /**
     * 回车
     */
    public static final byte KEY_ENTER      = 0x0d;
}
