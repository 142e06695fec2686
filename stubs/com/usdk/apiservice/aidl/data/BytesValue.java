// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// an out parameter holding bytes.
package com.usdk.apiservice.aidl.data;

public class BytesValue {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
