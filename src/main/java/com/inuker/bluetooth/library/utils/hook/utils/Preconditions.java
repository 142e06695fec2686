/*
 * Throws IllegalArgumentException, with a message formatted from the pattern and args, when the
 * condition is false.
 */
package com.inuker.bluetooth.library.utils.hook.utils;

public class Preconditions {

    public static void checkArgument(boolean expression, String errorMessagePattern, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(errorMessagePattern, args));
        }
    }

}
