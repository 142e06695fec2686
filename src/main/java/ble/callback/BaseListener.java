/*
 * Gives every single-purpose listener the onFlag callback and six integer codes, 1 to 6.
 */
package ble.callback;

public interface BaseListener {
    int CODE_ONE = 0x01;
    int CODE_TWO = 0x02;
    int CODE_THREE = 0x03;
    int CODE_FOUR = 0x04;
    int CODE_FIVE = 0x05;
    int CODE_SIX = 0x06;

    void onFlag(boolean aBoolean);
}
