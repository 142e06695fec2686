package com.mf.mpos.pub.result;

/**
 * Whether the reader took the request (its status byte 0), and the data it answered with.
 */
public class KeyDataResult extends BaseResult {
    private boolean success;
    private byte[] data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
