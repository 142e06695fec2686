// Stand-in for the P2000L vendor SDK's indicator lamp wrapper.
package com.basewin.services;

/**
 * Lamps are addressed by bit (0x10 blue, 0x20 green, 0x40 yellow, 0x80 red); keeps which are lit.
 */
public class LEDBinder {
    private int lit;

    public synchronized void enableLedIndex(int index, boolean on) {
        lit = on ? lit | index : lit & ~index;
    }

    public synchronized boolean isLit(int index) {
        return (lit & index) == index;
    }
}
