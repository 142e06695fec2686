/*
 * Declares a single instance method, write, that accepts an int index and a byte value.
 */
package com.sdk.common.dexprotector.loader;

public class ByteValueWriter {

    public void write(int index, byte value) {
    }
}
