/*
 * Builds fixed-width text by padding with spaces between two parts, or with a chosen character
 * around a centered value.
 */
package com.sdk.common.utils;

public class StringPadUtils {
    public static final int SPACE_CODE = 32;

    public static String padBetween(String begin, String end, int limit) {
        StringBuilder actualString = new StringBuilder(begin);
        int actualLength = begin.length() + end.length();

        // If the two parts reach the limit, end is dropped and begin is returned alone: "Total",
        // "100", 8 gives "Total". "A", "B", 5 gives "A   B".
        if (actualLength < limit) {
            for (int i = 0; i < limit - actualLength; i++) {
                actualString.append(" ");
            }
            actualString.append(end);
        }

        return actualString.toString();
    }

    public static String center(String value, char sym, int maxWidth) {
        StringBuilder actualString = new StringBuilder();
        int actualLength = value.length();

        if (actualLength < maxWidth) {
            // The left side gets the floor of half the gap and the right side the rest, so "ab"
            // with '*' in 7 gives "**ab***".
            for (int i = 0; i < (maxWidth - actualLength) / 2; i++) {
                actualString.append(sym);
            }
            actualString.append(value);
            actualLength = actualString.length();
            for (int i = 0; i < maxWidth - actualLength; i++) {
                actualString.append(sym);
            }
        } else {
            actualString.append(value);
        }

        return actualString.toString();
    }
}
