/*
 * Gathers the byte values used by the peripheral protocol: command and status codes, modes, slots,
 * flags, read/write levels, error codes and tags, plus three int values.
 */
package com.dorvovan.external;

/**
 * 外设接口协议使用到的一些常量。
 */
public class ProtocolConstants {
    /**
     * 协议命令：初始化
     */
    public static final byte CMD_INIT = 0x01;
    /**
     * 协议命令：复位
     */
    public static final byte CMD_RESET = 0x04;
    /**
     * 协议命令：保活
     */
    public static final byte CMD_POLL = 0x03;
    /**
     * 协议命令：读数据
     */
    public static final byte CMD_READ_DATA = 0x10;
    /**
     * 协议命令：写数据
     */
    public static final byte CMD_WRITE_DATA = 0x11;
    /**
     * 协议命令：块擦除
     */
    public static final byte CMD_ERASE = 0x12;
    /**
     * 协议命令：比较
     */
    public static final byte CMD_VERIFY = 0x13;
    /**
     * 协议命令：块锁定
     */
    public static final byte CMD_LOCK = 0x14;
    /**
     * 协议命令：块解锁
     */
    public static final byte CMD_UNLOCK = 0x15;

    /**
     * 协议状态：超时
     */
    public static final byte STATUS_TIMEOUT = -(256 - 140);
    /**
     * 协议状态：忙
     */
    public static final byte STATUS_BUSY = -(256 - 175);
    /**
     * 协议状态：CRC错误
     */
    public static final byte STATUS_CRC_ERROR = -(256 - 190);
    /**
     * 协议状态：帧格式错误
     */
    public static final byte STATUS_FRAME_ERROR = -(256 - 189);
    /**
     * 协议状态：参数错误
     */
    public static final byte STATUS_PARAM_ERROR = -(256 - 204);
    /**
     * 协议状态：未检测到卡
     */
    public static final byte STATUS_NO_CARD = -(256 - 219);
    /**
     * 协议状态：超过多张卡
     */
    public static final byte STATUS_COLLISION = -(256 - 220);
    /**
     * 协议状态：复位应答出错
     */
    public static final byte STATUS_ATR_ERROR = -(256 - 221);
    /**
     * 协议状态：密钥错
     */
    public static final byte STATUS_KEY_ERROR = -(256 - 238);
    /**
     * 协议状态：认证失败
     */
    public static final byte STATUS_AUTH_FAILED = -(256 - 242);
    /**
     * 协议状态：上溢出
     */
    public static final byte STATUS_OVERFLOW = -(256 - 248);
    /**
     * 协议状态：下溢出
     */
    public static final byte STATUS_UNDERFLOW = -(256 - 249);
    /**
     * 协议状态：操作取消
     */
    public static final byte STATUS_CANCELLED  = -(256 - 250);
    /**
     * 协议状态：不支持
     */
    public static final byte STATUS_UNSUPPORTED = -(256 - 251);

    /**
     * MODE_A, MODE_C and MODE_D take the consecutive values 0x20 to 0x22.
     */
    public static final byte MODE_A = 0x20;
    public static final byte FLAG_FAST = 0x04;
    public static final byte MODE_C = 0x21;
    public static final byte MODE_D = 0x22;
    /** 安全模式 */
    public static final byte OPTION_SECURE  = 0x26;

    /**
     * SLOT_ZERO and SLOT_ONE share 0x41 and 0x42 with FLAG_ONE and FLAG_TWO, so a lone byte cannot
     * tell a slot from a flag.
     */
    public static final byte SLOT_ZERO  = 0x41;

    public static final byte SLOT_ONE  = 0x42;

    /**
     * SLOT_TWO is 0x40, lower than SLOT_ZERO.
     */
    public static final byte SLOT_TWO  = 0x40;

    public static final byte FLAG_ONE  = 0x41;

    public static final byte FLAG_TWO  = 0x42;

    public static final byte FLAG_THREE  = 0x43;

    /**
     * 读写级别：高
     */
    public static final byte LEVEL_HIGH = (byte)0xA0;

    /**
     * 读写级别：中
     */
    public static final byte LEVEL_MID = (byte)0x8A;

    /**
     * 读写级别：低
     */
    public static final byte LEVEL_LOW = (byte)0x8B;

    /**
     * 读写级别：极限
     */
    public static final byte LEVEL_MAX = (byte)0xE9;

    /**
     * These are ints rather than bytes, so LIMIT_LONG can hold 160, which a signed byte could not.
     */
    public static final int LIMIT_SHORT = 103;

    public static final int LIMIT_MEDIUM = 54;

    public static final int LIMIT_LONG = 160;

    /**
     * CMD_NAK has the same value, 0x03, as CMD_POLL, so only context tells them apart.
     */
    public static final byte CMD_ACK = 0x02;
    public static final byte CMD_NAK = 0x03;

    /**
     * 错误码
     */
    public static final byte ERR_LEVEL_A = -(256 - 160);
    /**
     * Each -(256 - n) gives the byte whose unsigned value is n, as with the status codes. For
     * example, ERR_LEVEL_A is 0xA0, the same bit pattern as LEVEL_HIGH, and ERR_LEVEL_B is 0xB0.
     */
    public static final byte ERR_LEVEL_B = -(256 - 176);
    public static final byte ERR_LEVEL_C = -(256 - 161);
    public static final byte ERR_LEVEL_D = -(256 - 177);
    public static final byte ERR_LEVEL_E = -(256 - 162);
    public static final byte ERR_LEVEL_F = -(256 - 178);
    public static final byte ERR_LEVEL_G = -(256 - 194);
    public static final byte ERR_LEVEL_H = -(256 - 163);
    public static final byte ERR_LEVEL_I = -(256 - 179);

    /**
     * Cast to byte because 0xD0 and 0xE0 exceed 127; as signed bytes they are -48 and -32.
     */
    public static final byte TAG_A = (byte) 0xD0;
    public static final byte TAG_B = (byte) 0xE0;

}
