package com.selderix.sdk.utils;

/**
 * Hex conversions of the SDK, in upper case.
 */
public class BytesUtil {

    public static String bytes2HexString(byte[] data) {
        return Funs.bytesToHexString(data);
    }

    public static byte[] hexString2Bytes(String hex) {
        return Funs.StrToHexByte(hex);
    }
}
