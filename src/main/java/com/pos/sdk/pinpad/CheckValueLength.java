/*
 * Two check value lengths; getKeyInfoOf sends each constant's ordinal, 0 or 1, as a byte.
 */
package com.pos.sdk.pinpad;

/**
 * checkvalue key获取的时候长度
 */
public enum CheckValueLength {
    BYTE4, BYTE8
}
