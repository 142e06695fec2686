package com.dorvovan.libpboc;

import com.dorvovan.common.ByteUtils2;

/**
 * EMV 内核数据的十六进制 / 文本转换
 */
public final class ByteStringUtil {
    private ByteStringUtil() {
    }

    public static String toHex(byte[] data) {
        return ByteUtils2.bytesToHex(data);
    }

    public static String bytesToHex(byte[] data) {
        return ByteUtils2.bytesToHex(data);
    }

    public static byte[] fromHex(String hex) {
        return ByteUtils2.hexToBytes(hex);
    }

    public static byte[] hexToBytes(String hex) {
        return ByteUtils2.hexToBytes(hex);
    }

    public static String toText(byte[] data) {
        return ByteUtils2.bytesToString(data);
    }

    public static String bytesToString(byte[] data) {
        return ByteUtils2.bytesToString(data);
    }

    /** 两字节大端长度 */
    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
