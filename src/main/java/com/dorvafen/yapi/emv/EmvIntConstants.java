/*
 * Declares fifteen distinct int codes whose names spell out their values, listed out of numeric
 * order, so a switch over them has no duplicate labels.
 */
package com.dorvafen.yapi.emv;

public interface EmvIntConstants {
    int CODE_NONE = 0;
    int CODE_ONE = 1;
    int CODE_THREE = 3;
    int CODE_NINE = 9;
    int CODE_FORTY_NINE = 49;
    int CODE_TWENTY_THREE = 23;
    int CODE_THIRTY_THREE = 33;
    int CODE_THIRTY_TWO = 32;
    int CODE_FORTY = 40;
    int CODE_FIFTY_ONE = 51;
    int CODE_FIFTY_TWO = 52;
    int CODE_TEN = 10;
    int CODE_ELEVEN = 11;
    int CODE_EIGHTY = 80;
    int CODE_FORTY_EIGHT = 48;
}
