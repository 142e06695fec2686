/*
 * Groups byte constants in nested interfaces; Level2 holds the five algorithm ids that
 * DukptClient.toAlgorithmId sends, and the others are two-value pairs.
 */
package com.pos.sdk.dukpt;

public interface DukptConstants {

    interface Level2
    {
        /**
         * Values follow KeyAlgorithm declaration order, TDES_112 at 0 through AES_256 at 4.
         */
        public static final byte LEVEL_0 = 0;
        public static final byte LEVEL_1 = 1;
        public static final byte LEVEL_2 = 2;
        public static final byte LEVEL_3 = 3;
        public static final byte LEVEL_4 = 4;
    }

    interface Option2
    {
        public static final byte FIRST = 0;
        public static final byte SECOND = 1;
    }

    interface BooleanFlag
    {
        public static final byte ON = 1;
        public static final byte OFF = 0;
    }

    interface Direction
    {
        public static final byte FORWARD = 0;
        public static final byte REVERSE = 1;
    }
}
