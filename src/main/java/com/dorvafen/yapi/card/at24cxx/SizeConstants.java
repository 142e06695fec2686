/*
 * Holds twelve public static int sizes from 128 to 262144, each twice the one before, so code can
 * name a size as a field instead of writing the number.
 */
package com.dorvafen.yapi.card.at24cxx;

public class SizeConstants {
    // powers of two

    public static int SIZE_128 = 128;

    public static int SIZE_256 = 256;

    public static int SIZE_512 = 512;

    public static int SIZE_1024 = 1024;

    public static int SIZE_2048 = 2048;

    public static int SIZE_4096 = 4096;

    public static int SIZE_8192 = 8192;

    public static int SIZE_16384 = 16384;

    public static int SIZE_32768 = 32768;

    public static int SIZE_65536 = 65536;

    public static int SIZE_131072 = 131072;

    public static int SIZE_262144 = 262144;
}
