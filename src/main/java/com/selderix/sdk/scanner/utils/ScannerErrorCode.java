/*
 * Scan error codes offset from -2000: user exit is -2001, any other error -2999.
 */
package com.selderix.sdk.scanner.utils;

/**
 * 扫码错误码
 */
public class ScannerErrorCode {
    public static final int Scanner_Base_Error = -2000;
    public static final int Scanner_Other_Error = Scanner_Base_Error-999;

    //用户退出
    public static final int Scanner_Customer_Exit=Scanner_Base_Error-1;

}
