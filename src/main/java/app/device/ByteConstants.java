/*
 * Byte constants for building or matching raw single-byte data: the ASCII codes of the digits, the
 * dot, newline and several arithmetic and separator symbols, plus a few small plain numbers.
 */
package app.device;

/**
 * 单字节数据常量
 */
public class ByteConstants {

    // 数字0-9
    public static final byte digit0 = (byte) 0x30;
    /**
     * Each digitN is 0x30 plus N, so digit7 is 0x37. Subtracting digit0 from a digit byte gives
     * its numeric value.
     */
    public static final byte digit1 = (byte) 0x31;
    public static final byte digit2 = (byte) 0x32;
    public static final byte digit3 = (byte) 0x33;
    public static final byte digit4 = (byte) 0x34;
    public static final byte digit5 = (byte) 0x35;
    public static final byte digit6 = (byte) 0x36;
    public static final byte digit7 = (byte) 0x37;
    public static final byte digit8 = (byte) 0x38;
    public static final byte digit9 = (byte) 0x39;

    // 标点
    public static final byte dot = (byte) 0x2E;

    /**
     * These hold raw numbers, not character codes: valueOne is 1, while digit1 is 0x31.
     */
    public static final byte valueOne = (byte) 1;
    public static final byte valueTwo = (byte) 2;
    public static final byte value17 = (byte) 17;

    // 换行
    public static final byte newline = (byte) 10;

    // 符号
    public static final byte plus = (byte) 43; // +
    public static final byte minus = (byte) 45; // -
    public static final byte asterisk = (byte) 42; // *
    public static final byte slash = (byte) 47; // /
    public static final byte equals = (byte) 61; // =

    public static final byte value20 = (byte) 20;

    // 符号
    public static final byte comma = (byte) 44; // ,
    public static final byte semicolon = (byte) 59; // ;

}
