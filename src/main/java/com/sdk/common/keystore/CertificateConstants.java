/*
 * Holds single-bit byte masks and a pair of size bounds as static constants in two nested classes
 * that carry no behavior.
 */
package com.sdk.common.keystore;

public class CertificateConstants {

    public static class KeyUsageFlags {


        /**
         * Each flag is one bit shifted into place; BIT_80 is 1 << 7, which casts to the byte -128
         * because Java bytes are signed.
         */
        public static final byte BIT_80 = (byte) (1 << 7);
        public static final byte BIT_40 = (byte) (1 << 6);
        public static final byte BIT_20 = (byte) (1 << 5);
        public static final byte BIT_10 = (byte) (1 << 4);
        public static final byte BIT_08 = (byte) (1 << 3);
        public static final byte BIT_04 = (byte) (1 << 2);
        public static final byte BIT_02 = (byte) (1 << 1);
        public static final byte BIT_01 = (byte) (1 << 0);
        /**
         * EXTRA_FLAG_40 and EXTRA_FLAG_08 alias BIT_40 and BIT_08, so each pair shares one value.
         */
        public static final byte EXTRA_FLAG_40 = BIT_40;
        public static final byte EXTRA_FLAG_08 = BIT_08;



    }

    public static class SizeConstants {

        public static final int MIN_SIZE = 7;
        public static final int MAX_SIZE = 8;

    }
}
