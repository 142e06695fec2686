/*
 * Accumulates bytes in a growable array, counting the valid ones in size, and returns a trimmed
 * copy on request.
 */
package com.dorvovan.common;

import java.util.Arrays;

public class ByteArrayBuilder {

    public ByteArrayBuilder() {
        this(32);
    }

    public ByteArrayBuilder(int capacity) {
        this.buffer = new byte[capacity];
    }

    /**
     * Grows to twice the required size: with 32 bytes held in 32 slots, adding one needs 33 and
     * allocates 66.
     */
    private void ensureCapacity(int additionalSize) {
        int newCapacity = size + additionalSize;
        if (newCapacity <= buffer.length) {
            return;
        }
        byte[] newBuffer = new byte[newCapacity * 2];
        System.arraycopy(buffer, 0, newBuffer, 0, size);
        this.buffer = newBuffer;
    }

    /**
     * Shrinks only the logical length; on an empty builder it does nothing.
     */
    public void removeLast() {
        if (size > 0) {
            --size;
        }
    }

    public void reset() {
        size = 0;
    }

    public void append(byte w) {
        if (size == buffer.length) {
            ensureCapacity(1);
        }
        buffer[size++] = w;
    }


    /**
     * The parameter shadows the field, so buffer is the source and this.buffer the destination.
     */
    public void append(byte[] buffer) {
        ensureCapacity(buffer.length);
        System.arraycopy(buffer, 0, this.buffer, size, buffer.length);
        size += buffer.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOfRange(buffer, 0, size);
    }

    private int size;
    private byte[] buffer;
}
