/*
 * Builds a string of len random lowercase hex digits using java.util.Random; a len of zero or less
 * gives an empty string.
 */
package com.dorvovan.common;

import java.util.Random;

public class RandomHexGenerator {

    public static final String HEX_DIGITS = "0123456789abcdef";

    public static String randomHex(int len) {
        StringBuffer buffer = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < len; i++) {
            buffer.append(HEX_DIGITS.charAt(random.nextInt(16)));
        }
        return buffer.toString();
    }
}
