/*
 * Builds log text by filling each {} placeholder in a pattern, left to right, with the next
 * argument. format scans the pattern and uses isEscapedAt and isDoubleEscaped to decide whether a
 * placeholder is literal. It hands each argument to appendValue, which renders nulls, plain
 * objects, primitive arrays and nested object arrays. A fresh map keyed by array identity is
 * passed for each argument, so a cycle among object arrays prints as [...] instead of recursing
 * forever.
 */
package com.dorvovan.common;

import java.util.HashMap;
import java.util.Map;

// 将消息模板中的 {} 依次替换为参数值
final class MessageFormatter {
    /**
     * Returns null for a null pattern and the pattern unchanged for null args; otherwise i marks
     * the first pattern character not yet copied and j the next argument. Extra arguments are
     * ignored, and extra placeholders stay as literal {} because the tail from i is copied after
     * the loop. For example, "x={} y={}" with {1, 2} gives "x=1 y=2", and "a{}b{}" with {7} gives
     * "a7b{}".
     */
    public static final String format(final String messagePattern, final Object[] args) {
        if (messagePattern == null) {
            return null;
        }
        if (args == null) {
            return messagePattern;
        }
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder(messagePattern.length() + 50);
        int j;
        for (j = 0; j < args.length; j++) {
            int k;
            // When no placeholder is left and i is still 0, nothing has been copied, so the
            // pattern itself is returned; otherwise the rest of the pattern is appended.
            if ((k = messagePattern.indexOf("{}", i)) == -1) {
                if (i == 0)
                    return messagePattern;
                else {
                    stringBuilder.append(messagePattern.substring(i, messagePattern.length()));
                    return stringBuilder.toString();
                }
            }
            // A single backslash makes the placeholder literal: the backslash is dropped, '{' is
            // written, and i moves to the '}', which is copied with the following text. j-- keeps
            // the argument for the next placeholder, so \{}={} with argument 5 yields {}=5.
            if (isEscapedAt(messagePattern, k)) {
                if (!isDoubleEscaped(messagePattern, k)) {
                    j--;// escape except one backslash.
                    stringBuilder.append(messagePattern.substring(i, k - 1));
                    stringBuilder.append('{');
                    i = k + 1;
                } else {
                    // escape double backslash
                    stringBuilder.append(messagePattern.substring(i, k - 1));
                    // With two backslashes, substring(i, k - 1) keeps the first and drops the
                    // second, and the placeholder is still filled, so \\{} with argument 5 becomes
                    // \5.
                    appendValue(stringBuilder, args[j], new HashMap<>());
                    i = k + 2;
                }
            } else {
                // normal case
                stringBuilder.append(messagePattern.substring(i, k));
                appendValue(stringBuilder, args[j], new HashMap<>());
                i = k + 2;
            }
        }
        stringBuilder.append(messagePattern.substring(i, messagePattern.length()));
        if (j < args.length - 1) {
            return stringBuilder.toString();
        }
        return stringBuilder.toString();
    }

    /**
     * A placeholder at index 0 can never be escaped.
     */
    static final boolean isEscapedAt(final String message, final int index) {
        if (index == 0) {
            return false;
        }
        return message.charAt(index - 1) == '\\' ? true : false;
    }

    /**
     * Looks only two characters back, so it is meaningful only after isEscapedAt found a backslash
     * at index - 1.
     */
    static final boolean isDoubleEscaped(final String message, final int index) {
        if (index >= 2 && message.charAt(index - 2) == '\\') {
            return true;
        }
        return false;
    }

    /**
     * Any array that is not one of the eight primitive kinds is cast to Object[] and walked
     * recursively, sharing seenMap.
     */
    private static void appendValue(final StringBuilder msgBuffer, final Object arg, final Map<Object[], Object> seenMap) {
        if (arg == null) {
            msgBuffer.append("null");
            return;
        }

        if (!arg.getClass().isArray()) {
            appendToString(msgBuffer, arg);
        } else if (arg instanceof boolean[])
            appendBooleans(msgBuffer, (boolean[]) arg);
        else if (arg instanceof byte[])
            appendBytes(msgBuffer, (byte[]) arg);
        else if (arg instanceof char[])
            appendChars(msgBuffer, (char[]) arg);
        else if (arg instanceof short[])
            appendShorts(msgBuffer, (short[]) arg);
        else if (arg instanceof int[])
            appendInts(msgBuffer, (int[]) arg);
        else if (arg instanceof long[])
            appendLongs(msgBuffer, (long[]) arg);
        else if (arg instanceof float[])
            appendFloats(msgBuffer, (float[]) arg);
        else if (arg instanceof double[])
            appendDoubles(msgBuffer, (double[]) arg);
        else
            appendArray(msgBuffer, (Object[]) arg, seenMap);
    }

    /**
     * Any Throwable from toString is caught so one bad argument does not abort the message; the
     * type and stack trace go to standard error and a marker takes its place.
     */
    private static void appendToString(final StringBuilder msgBuffer, final Object arg) {
        try {
            msgBuffer.append(arg.toString());
        } catch (final Throwable t) {
            System.err.println("Failed toString() invocation on an object of type [" + arg.getClass().getName() + "]");
            t.printStackTrace();
            msgBuffer.append("[FAILED toString()]");
        }
    }

    /**
     * seenMap holds the arrays on the current recursion path. Removing the array afterwards lets
     * it appear again as a sibling and print in full. For example, an Object[] a whose only
     * element is a itself prints as [[...]].
     */
    private static void appendArray(final StringBuilder msgBuffer, final Object[] arg, final Map<Object[], Object> seenMap) {
        msgBuffer.append('[');
        if (!seenMap.containsKey(arg)) {
            seenMap.put(arg, null);
            for (int i = 0, len = arg.length; i < len; i++) {
                appendValue(msgBuffer, arg[i], seenMap);
                if (i != len - 1)
                    msgBuffer.append(", ");
            }
            seenMap.remove(arg);
        } else {
            msgBuffer.append("...");
        }
        msgBuffer.append(']');
    }

    /**
     * Elements are separated by comma and space, so an empty array prints as [].
     */
    private static void appendBooleans(final StringBuilder msgBuffer, final boolean[] args) {
        msgBuffer.append('[');
        for (int i = 0, len = args.length; i < len; i++) {
            msgBuffer.append(args[i]);
            if (i != len - 1) {
                msgBuffer.append(", ");
            }
        }
        msgBuffer.append(']');
    }

    /**
     * Bytes print as signed decimals, so (byte) 0xFF prints as -1.
     */
    private static void appendBytes(final StringBuilder msgBuffer, final byte[] args) {
        msgBuffer.append('[');
        for (int i = 0, len = args.length; i < len; i++) {
            msgBuffer.append(args[i]);
            if (i != len - 1) {
                msgBuffer.append(", ");
            }
        }
        msgBuffer.append(']');
    }

    /**
     * Chars print as characters, not codes: {'a', 'b'} gives [a, b].
     */
    private static void appendChars(final StringBuilder msgBuffer, final char[] args) {
        msgBuffer.append('[');
        for (int i = 0, len = args.length; i < len; i++) {
            msgBuffer.append(args[i]);
            if (i != len - 1) {
                msgBuffer.append(", ");
            }
        }
        msgBuffer.append(']');
    }

    private static void appendShorts(final StringBuilder msgBuffer, final short[] args) {
        msgBuffer.append('[');
        for (int i = 0, len = args.length; i < len; i++) {
            msgBuffer.append(args[i]);
            if (i != len - 1) {
                msgBuffer.append(", ");
            }
        }
        msgBuffer.append(']');
    }

    private static void appendInts(final StringBuilder msgBuffer, final int[] args) {
        msgBuffer.append('[');
        for (int i = 0, len = args.length; i < len; i++) {
            msgBuffer.append(args[i]);
            if (i != len - 1) {
                msgBuffer.append(", ");
            }
        }
        msgBuffer.append(']');
    }

    private static void appendLongs(final StringBuilder msgBuffer, final long[] args) {
        msgBuffer.append('[');
        for (int i = 0, len = args.length; i < len; i++) {
            msgBuffer.append(args[i]);
            if (i != len - 1) {
                msgBuffer.append(", ");
            }
        }
        msgBuffer.append(']');
    }

    private static void appendFloats(final StringBuilder msgBuffer, final float[] args) {
        msgBuffer.append('[');
        for (int i = 0, len = args.length; i < len; i++) {
            msgBuffer.append(args[i]);
            if (i != len - 1) {
                msgBuffer.append(", ");
            }
        }
        msgBuffer.append(']');
    }

    private static void appendDoubles(final StringBuilder msgBuffer, final double[] args) {
        msgBuffer.append('[');
        for (int i = 0, len = args.length; i < len; i++) {
            msgBuffer.append(args[i]);
            if (i != len - 1) {
                msgBuffer.append(", ");
            }
        }
        msgBuffer.append(']');
    }
}
