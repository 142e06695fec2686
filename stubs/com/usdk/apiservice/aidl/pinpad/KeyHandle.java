// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// names a key: key area, key system and key id.
package com.usdk.apiservice.aidl.pinpad;

public class KeyHandle {
    private KAPId kapId;
    private int keySystem;
    private int keyId;

    public void setKapId(KAPId kapId) {
        this.kapId = kapId;
    }

    public void setKeySystem(int keySystem) {
        this.keySystem = keySystem;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public KAPId getKapId() {
        return kapId;
    }

    public int getKeySystem() {
        return keySystem;
    }

    public int getKeyId() {
        return keyId;
    }
}
