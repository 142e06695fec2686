// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// an out parameter holding an int.
package com.usdk.apiservice.aidl.data;

public class IntValue {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
