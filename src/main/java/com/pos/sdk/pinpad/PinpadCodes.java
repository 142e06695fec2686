/*
 * Defines public integer constants for pinpad codes: a default of 0 and six fixed code values.
 */
package com.pos.sdk.pinpad;

/**
 * Pinpad code constants.
 */
public class PinpadCodes {
    public static final int DEFAULT_VALUE = 0;

    public static final int FIRST_CODE = 8200;

    public static final int SECOND_CODE = 8202;

    public static final int THIRD_CODE = 8203;

    public static final int FOURTH_CODE = 14;

    public static final int FIFTH_CODE = 15;

    public static final int SIXTH_CODE = 16;
}
