/*
 * Groups two transfer-mode ints with six command strings, kept here as opaque text constants.
 */
package com.dorvafen.yapi.emv;

public interface EmvCommandConstants {
    int MODE_PLAIN = 0;
    int MODE_ENCRYPTED = 1;
    String COMMAND_ONE = "00C2";
    String COMMAND_TWO = "6B";
    String COMMAND_THREE = "00C4";
    String COMMAND_FOUR = "00C0";
    String COMMAND_FIVE = "00C1";
    String COMMAND_SIX = "00C7";
}
