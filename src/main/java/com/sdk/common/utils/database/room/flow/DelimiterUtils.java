package com.sdk.common.utils.database.room.flow;

/**
 * Flow values name a variable as %NAME% and a message field as #NAME#. A wrapped value is a
 * reference still to be resolved, not data.
 */
public class DelimiterUtils {
    private static final char PERCENT = '%';
    private static final char HASH = '#';

    public static boolean isPercentWrapped(String value) {
        return isWrapped(value, PERCENT);
    }

    public static boolean isHashWrapped(String value) {
        return isWrapped(value, HASH);
    }

    /**
     * The name between the delimiters: "%AMOUNT%" gives "AMOUNT".
     */
    public static String extractDelimited(String value) {
        return value.substring(1, value.length() - 1);
    }

    private static boolean isWrapped(String value, char delimiter) {
        return value != null && value.length() >= 2
                && value.charAt(0) == delimiter && value.charAt(value.length() - 1) == delimiter;
    }
}
