/*
 * Byte codes; CODE_2 is the default pin block format, CODE_5 the default encryption mode.
 */
package com.pos.sdk.dukpt;

public interface KeyCodes {

    byte CODE_2 = 0x2;

    byte CODE_4 = 0x4;

    byte CODE_5 = 0x5;

    byte CODE_7 = 0x7;

    byte CODE_12 = 0x0C;
}
