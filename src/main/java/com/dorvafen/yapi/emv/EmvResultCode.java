/*
 * Defines two int status values, STATUS_OK as 0 and STATUS_ERROR as 1.
 */
package com.dorvafen.yapi.emv;

public class EmvResultCode {
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
}
