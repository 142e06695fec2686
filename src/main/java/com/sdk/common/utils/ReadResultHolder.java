/*
 * Mutable wrapper around a ReadFileBytesResult. It starts with an empty result and forwards every
 * getter and setter to whichever result it holds.
 */
package com.sdk.common.utils;

import com.torrovik.common.utils.ReadFileBytesResult;

class ReadResultHolder {
    private ReadFileBytesResult readFileBytesResult = new ReadFileBytesResult();

    public ReadResultHolder() {}

    public byte[] getData() {
        return readFileBytesResult.getData();
    }

    public long getReadLength() {
        return readFileBytesResult.getReadLength();
    }

    public void setData(byte[] data) {
        readFileBytesResult.setData(data);
    }

    public void setReadLength(long readLength) {
        readFileBytesResult.setReadLength(readLength);
    }

    /**
     * Keeps the given reference, so later setters change the caller's object.
     */
    public void setReadFileBytesResult(ReadFileBytesResult readFileBytesResult) {
        this.readFileBytesResult = readFileBytesResult;
    }
}
