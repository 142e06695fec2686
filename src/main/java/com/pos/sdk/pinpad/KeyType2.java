/*
 * Lists fifteen key kinds as plain enum constants with no fields or behaviour.
 */
package com.pos.sdk.pinpad;

public enum KeyType2 {

    PIKEK,

    MAKEK,

    TDKEK,

    PIK,

    MAK,

    TDK,

    IS8_PIKEK,

    IS8_MAKEK,

    IS8_TDKEK,

    IS8_PIK,

    IS8_MAK,

    IS8_TDK,

    CTRL,

    TEK,

    DEK
}
