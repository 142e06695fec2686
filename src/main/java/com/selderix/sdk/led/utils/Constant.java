/*
 * Light ids 1 to 4; YELLOW equals PINK, so both select the same light.
 */
package com.selderix.sdk.led.utils;

public interface Constant {
    interface Light {
        int BLUE = 1;
        int PINK = 2;
        int YELLOW = PINK;// 2
        int GREEN = 3;
        int RED = 4;
    }
}
